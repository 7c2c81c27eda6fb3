/*
 * Keeps a local SQLite table of per-user, per-module permission records. The constructor creates
 * the table if needed, updateTable replaces its whole contents with a given list, and getPermis
 * reads back the record of one user in module 12. All three work on the same database handle,
 * taken from BaseDAO when the object is built. Writing goes through getRow, which maps a KeyPermis
 * onto the columns; reading maps the columns back field by field, turning each flag column into a
 * boolean with toBoolean. Errors inside each try block are printed and swallowed rather than
 * thrown, so a failed replace leaves the table as it was, and a read that fails before any row is
 * mapped returns null.
 */
package br.com.sollero.core.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import br.com.sollero.core.extensions.getFromColumn
import br.com.sollero.core.extensions.getTableIndex
import br.com.sollero.core.extensions.toBoolean
import br.com.sollero.core.model.KeyPermis

/**
 * Each instance runs the CREATE TABLE statement again on construction. Because of IF NOT EXISTS,
 * building several instances does not fail on a table that already exists.
 */
class KeyPermisDAO(context: Context) {

    /**
     * The table is created in whatever database this helper opens, so every KeyPermisDAO works on
     * the database that BaseDAO.getInstance hands out.
     */
    private val base = BaseDAO.getInstance(context)
    /**
     * Taken once in the constructor and reused by every method. The database is opened for writing
     * even though getPermis only reads.
     */
    private val db = base.writableDatabase

    /**
     * Id is assigned by SQLite, and CUsuario, CModulo and CFil may be NULL. The fifty PermisNN
     * flags and ChkEdit are NOT NULL, so every inserted row must carry a value for each of those
     * 51 columns. Because of IF NOT EXISTS, a KeyPermis table that already exists keeps its old
     * columns when this text changes; an added or renamed column only appears in a database where
     * the table did not exist yet.
     */
    private val CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS `KeyPermis` (\n" +
                "`Id`\tINTEGER PRIMARY KEY AUTOINCREMENT,\t" +
                "`CUsuario`\tINTEGER,\n" +
                "\t`CModulo`\tINTEGER,\n" +
                "\t`Permis01`\tINTEGER NOT NULL,\n" +
                "\t`Permis02`\tINTEGER NOT NULL,\n" +
                "\t`Permis03`\tINTEGER NOT NULL,\n" +
                "\t`Permis04`\tINTEGER NOT NULL,\n" +
                "\t`Permis05`\tINTEGER NOT NULL,\n" +
                "\t`Permis06`\tINTEGER NOT NULL,\n" +
                "\t`Permis07`\tINTEGER NOT NULL,\n" +
                "\t`Permis08`\tINTEGER NOT NULL,\n" +
                "\t`Permis09`\tINTEGER NOT NULL,\n" +
                "\t`Permis10`\tINTEGER NOT NULL,\n" +
                "\t`Permis11`\tINTEGER NOT NULL,\n" +
                "\t`Permis12`\tINTEGER NOT NULL,\n" +
                "\t`Permis13`\tINTEGER NOT NULL,\n" +
                "\t`Permis14`\tINTEGER NOT NULL,\n" +
                "\t`Permis15`\tINTEGER NOT NULL,\n" +
                "\t`Permis16`\tINTEGER NOT NULL,\n" +
                "\t`Permis17`\tINTEGER NOT NULL,\n" +
                "\t`Permis18`\tINTEGER NOT NULL,\n" +
                "\t`Permis19`\tINTEGER NOT NULL,\n" +
                "\t`Permis20`\tINTEGER NOT NULL,\n" +
                "\t`Permis21`\tINTEGER NOT NULL,\n" +
                "\t`Permis22`\tINTEGER NOT NULL,\n" +
                "\t`Permis23`\tINTEGER NOT NULL,\n" +
                "\t`Permis24`\tINTEGER NOT NULL,\n" +
                "\t`Permis25`\tINTEGER NOT NULL,\n" +
                "\t`Permis26`\tINTEGER NOT NULL,\n" +
                "\t`Permis27`\tINTEGER NOT NULL,\n" +
                "\t`Permis28`\tINTEGER NOT NULL,\n" +
                "\t`Permis29`\tINTEGER NOT NULL,\n" +
                "\t`Permis30`\tINTEGER NOT NULL,\n" +
                "\t`Permis31`\tINTEGER NOT NULL,\n" +
                "\t`Permis32`\tINTEGER NOT NULL,\n" +
                "\t`Permis33`\tINTEGER NOT NULL,\n" +
                "\t`Permis34`\tINTEGER NOT NULL,\n" +
                "\t`Permis35`\tINTEGER NOT NULL,\n" +
                "\t`Permis36`\tINTEGER NOT NULL,\n" +
                "\t`Permis37`\tINTEGER NOT NULL,\n" +
                "\t`Permis38`\tINTEGER NOT NULL,\n" +
                "\t`Permis39`\tINTEGER NOT NULL,\n" +
                "\t`Permis40`\tINTEGER NOT NULL,\n" +
                "\t`Permis41`\tINTEGER NOT NULL,\n" +
                "\t`Permis42`\tINTEGER NOT NULL,\n" +
                "\t`Permis43`\tINTEGER NOT NULL,\n" +
                "\t`Permis44`\tINTEGER NOT NULL,\n" +
                "\t`Permis45`\tINTEGER NOT NULL,\n" +
                "\t`Permis46`\tINTEGER NOT NULL,\n" +
                "\t`Permis47`\tINTEGER NOT NULL,\n" +
                "\t`Permis48`\tINTEGER NOT NULL,\n" +
                "\t`Permis49`\tINTEGER NOT NULL,\n" +
                "\t`Permis50`\tINTEGER NOT NULL,\n" +
                "\t`ChkEdit`\tINTEGER NOT NULL,\n" +
                "\t`CFil`\tINTEGER\n" +
                ");"

    /**
     * Table creation runs before any method can be called on the instance, so updateTable and
     * getPermis can assume the table exists once this succeeds.
     */
    init {
        try{
            db.execSQL(CREATE_TABLE)
        }catch (e : Exception){
            // A failed CREATE is only printed and construction still completes; later calls then
            // fail inside their own try blocks and are swallowed there too.
            e.printStackTrace()
        }
    }

    /**
     * Replaces the whole table with permis: every existing row, for every user and module, is
     * deleted, then one row is inserted per list element. An empty list leaves the table empty,
     * and duplicate entries are both stored, since no column besides Id is unique. With
     * AUTOINCREMENT SQLite never reuses an Id, so if the highest Id ever used was 10, a list of
     * three entries becomes Ids 11, 12 and 13.
     */
    fun updateTable(permis: List<KeyPermis>){
        try{
            // The delete and all inserts belong to one transaction, so they commit together, and
            // an exception thrown before setTransactionSuccessful rolls back the delete and keeps
            // the previous rows.
            db.beginTransaction()
            // There is no WHERE clause, so rows of every user are removed, not just those of the
            // users that appear in permis.
            db.execSQL("DELETE FROM KeyPermis")

            // Each element goes through getRow, which ignores the element's own Id property.
            for(keyPermis in permis){
                // insert reports a row the database rejects, for example one missing a NOT NULL
                // column, by returning -1 rather than throwing. The loop therefore continues, and
                // the remaining rows are still committed.
                db.insert("KeyPermis", null, getRow(keyPermis))
            }

            // This is reached only when nothing above threw; without this mark, endTransaction
            // rolls back both the delete and the inserts.
            db.setTransactionSuccessful()
        }catch (e : Exception){
            e.printStackTrace()
        }finally {
            // Runs on both paths: it commits if setTransactionSuccessful was reached and rolls
            // back otherwise.
            db.endTransaction()
        }
    }

    /**
     * Builds the insert values for one record. Id is left out so SQLite assigns it, and every
     * other column of CREATE_TABLE gets a key. Each key must spell its column name exactly,
     * because a key with no matching column makes the insert of that row fail.
     */
    private fun getRow(keyPermis: KeyPermis): ContentValues {
        val values = ContentValues()
        values.put("CUsuario", keyPermis.CUsuario)
        values.put("CModulo", keyPermis.CModulo)
        // The flags are put in the order they are declared in CREATE_TABLE for readability only;
        // ContentValues is keyed by name, so the order of these calls does not affect the row.
        values.put("Permis01", keyPermis.Permis01)
        values.put("Permis02", keyPermis.Permis02)
        values.put("Permis03", keyPermis.Permis03)
        values.put("Permis04", keyPermis.Permis04)
        values.put("Permis05", keyPermis.Permis05)
        values.put("Permis06", keyPermis.Permis06)
        values.put("Permis07", keyPermis.Permis07)
        values.put("Permis08", keyPermis.Permis08)
        values.put("Permis09", keyPermis.Permis09)
        values.put("Permis10", keyPermis.Permis10)
        values.put("Permis11", keyPermis.Permis11)
        values.put("Permis12", keyPermis.Permis12)
        values.put("Permis13", keyPermis.Permis13)
        values.put("Permis14", keyPermis.Permis14)
        values.put("Permis15", keyPermis.Permis15)
        values.put("Permis16", keyPermis.Permis16)
        values.put("Permis17", keyPermis.Permis17)
        values.put("Permis18", keyPermis.Permis18)
        values.put("Permis19", keyPermis.Permis19)
        values.put("Permis20", keyPermis.Permis20)
        values.put("Permis21", keyPermis.Permis21)
        values.put("Permis22", keyPermis.Permis22)
        values.put("Permis23", keyPermis.Permis23)
        values.put("Permis24", keyPermis.Permis24)
        values.put("Permis25", keyPermis.Permis25)
        values.put("Permis26", keyPermis.Permis26)
        values.put("Permis27", keyPermis.Permis27)
        values.put("Permis28", keyPermis.Permis28)
        values.put("Permis29", keyPermis.Permis29)
        values.put("Permis30", keyPermis.Permis30)
        values.put("Permis31", keyPermis.Permis31)
        values.put("Permis32", keyPermis.Permis32)
        values.put("Permis33", keyPermis.Permis33)
        values.put("Permis34", keyPermis.Permis34)
        values.put("Permis35", keyPermis.Permis35)
        values.put("Permis36", keyPermis.Permis36)
        values.put("Permis37", keyPermis.Permis37)
        values.put("Permis38", keyPermis.Permis38)
        values.put("Permis39", keyPermis.Permis39)
        values.put("Permis40", keyPermis.Permis40)
        values.put("Permis41", keyPermis.Permis41)
        values.put("Permis42", keyPermis.Permis42)
        values.put("Permis43", keyPermis.Permis43)
        values.put("Permis44", keyPermis.Permis44)
        values.put("Permis45", keyPermis.Permis45)
        values.put("Permis46", keyPermis.Permis46)
        values.put("Permis47", keyPermis.Permis47)
        values.put("Permis48", keyPermis.Permis48)
        values.put("Permis49", keyPermis.Permis49)
        values.put("Permis50", keyPermis.Permis50)
        // ChkEdit is NOT NULL like the flags, while CFil may be NULL.
        values.put("ChkEdit", keyPermis.ChkEdit)
        values.put("CFil", keyPermis.CFil)

        return values
    }

    /**
     * Returns the permission record of user cUsuario for module 12 only, or null when no row
     * matches. If several rows match, for example after updateTable stored two entries for user 5
     * in module 12, all of them are mapped but only the first is returned. Without an ORDER BY,
     * SQLite does not promise which row comes first.
     */
    fun getPermis(cUsuario: Int): KeyPermis? {
        val list: MutableList<KeyPermis> = mutableListOf()

        try {

            // cUsuario is bound as a string parameter, and SQLite applies the INTEGER column's
            // numeric affinity in the comparison, so "5" matches a stored 5. The module number is
            // fixed in the SQL text, so records of other modules are never returned here.
            val cursor: Cursor = db.rawQuery("SELECT * FROM KeyPermis WHERE CUsuario = ?" +
                    " AND CModulo = 12",
                arrayOf(cUsuario.toString())
            )

            // The column lookup data is computed once from the cursor before the loop and reused
            // for every row and every column.
            val tableIndex = cursor.getTableIndex()

            // moveToFirst returns false for an empty result; the loop is then skipped, list stays
            // empty and the method returns null.
            if (cursor.moveToFirst()) {
                do {
                    // Each field is looked up by its column name rather than by position, so the
                    // mapping does not rely on the column order that SELECT * produces.
                    val permis = KeyPermis().apply {
                        Id = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Id",
                                cursor
                            )
                        )
                        CUsuario = cursor.getInt(
                            tableIndex.getFromColumn(
                                "CUsuario",
                                cursor
                            )
                        )
                        CModulo = cursor.getInt(
                            tableIndex.getFromColumn(
                                "CModulo",
                                cursor
                            )
                        )
                        // Flag columns are read as integers and converted with toBoolean, while
                        // Id, CUsuario, CModulo and CFil are kept as integers.
                        Permis01 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis01",
                                cursor
                            )
                        ).toBoolean()
                        Permis02 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis02",
                                cursor
                            )
                        ).toBoolean()
                        Permis03 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis03",
                                cursor
                            )
                        ).toBoolean()
                        Permis04 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis04",
                                cursor
                            )
                        ).toBoolean()
                        Permis05 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis05",
                                cursor
                            )
                        ).toBoolean()
                        Permis06 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis06",
                                cursor
                            )
                        ).toBoolean()
                        Permis07 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis07",
                                cursor
                            )
                        ).toBoolean()
                        Permis08 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis08",
                                cursor
                            )
                        ).toBoolean()
                        Permis09 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis09",
                                cursor
                            )
                        ).toBoolean()
                        Permis10 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis10",
                                cursor
                            )
                        ).toBoolean()
                        Permis11 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis11",
                                cursor
                            )
                        ).toBoolean()
                        Permis12 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis12",
                                cursor
                            )
                        ).toBoolean()
                        Permis13 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis13",
                                cursor
                            )
                        ).toBoolean()
                        Permis14 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis14",
                                cursor
                            )
                        ).toBoolean()
                        Permis15 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis15",
                                cursor
                            )
                        ).toBoolean()
                        Permis16 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis16",
                                cursor
                            )
                        ).toBoolean()
                        Permis17 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis17",
                                cursor
                            )
                        ).toBoolean()
                        Permis18 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis18",
                                cursor
                            )
                        ).toBoolean()
                        Permis19 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis19",
                                cursor
                            )
                        ).toBoolean()
                        Permis20 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis20",
                                cursor
                            )
                        ).toBoolean()
                        Permis21 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis21",
                                cursor
                            )
                        ).toBoolean()
                        Permis22 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis22",
                                cursor
                            )
                        ).toBoolean()
                        Permis23 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis23",
                                cursor
                            )
                        ).toBoolean()
                        Permis24 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis24",
                                cursor
                            )
                        ).toBoolean()
                        Permis25 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis25",
                                cursor
                            )
                        ).toBoolean()
                        Permis26 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis26",
                                cursor
                            )
                        ).toBoolean()
                        Permis27 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis27",
                                cursor
                            )
                        ).toBoolean()
                        Permis28 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis28",
                                cursor
                            )
                        ).toBoolean()
                        Permis29 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis29",
                                cursor
                            )
                        ).toBoolean()
                        Permis30 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis30",
                                cursor
                            )
                        ).toBoolean()
                        Permis31 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis31",
                                cursor
                            )
                        ).toBoolean()
                        Permis32 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis32",
                                cursor
                            )
                        ).toBoolean()
                        Permis33 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis33",
                                cursor
                            )
                        ).toBoolean()
                        Permis34 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis34",
                                cursor
                            )
                        ).toBoolean()
                        Permis35 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis35",
                                cursor
                            )
                        ).toBoolean()
                        Permis36 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis36",
                                cursor
                            )
                        ).toBoolean()
                        Permis37 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis37",
                                cursor
                            )
                        ).toBoolean()
                        Permis38 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis38",
                                cursor
                            )
                        ).toBoolean()
                        Permis39 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis39",
                                cursor
                            )
                        ).toBoolean()
                        Permis40 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis40",
                                cursor
                            )
                        ).toBoolean()
                        Permis41 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis41",
                                cursor
                            )
                        ).toBoolean()
                        Permis42 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis42",
                                cursor
                            )
                        ).toBoolean()
                        Permis43 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis43",
                                cursor
                            )
                        ).toBoolean()
                        Permis44 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis44",
                                cursor
                            )
                        ).toBoolean()
                        Permis45 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis45",
                                cursor
                            )
                        ).toBoolean()
                        Permis46 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis46",
                                cursor
                            )
                        ).toBoolean()
                        Permis47 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis47",
                                cursor
                            )
                        ).toBoolean()
                        Permis48 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis48",
                                cursor
                            )
                        ).toBoolean()
                        Permis49 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis49",
                                cursor
                            )
                        ).toBoolean()
                        Permis50 = cursor.getInt(
                            tableIndex.getFromColumn(
                                "Permis50",
                                cursor
                            )
                        ).toBoolean()
                        // ChkEdit is converted the same way as the flags; CFil below is kept as an
                        // Int.
                        ChkEdit = cursor.getInt(
                            tableIndex.getFromColumn(
                                "ChkEdit",
                                cursor
                            )
                        ).toBoolean()
                        CFil = cursor.getInt(
                            tableIndex.getFromColumn(
                                "CFil",
                                cursor
                            )
                        )
                    }
                    // Every matching row is added to the list, although the return below uses only
                    // the first one.
                    list.add(permis)
                } while (cursor.moveToNext())
            }
            // The cursor is closed only after all rows are mapped. The list holds KeyPermis
            // objects filled from the cursor's values.
            cursor.close()
        }catch (e : Exception){
            // Query and mapping errors are printed and swallowed. If one occurs after some rows
            // were already added, the first of those rows is still returned.
            e.printStackTrace()
        }

        // Null covers both cases, no matching row and a read that failed before any row was added,
        // so callers cannot tell the two apart.
        return if(list.isNotEmpty()) list.first() else null
    }
}
