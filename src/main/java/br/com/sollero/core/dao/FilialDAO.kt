/*
 * Holds the branch list in the Filial table of the database reached through BaseDAO and maps its
 * rows to Branch objects. updateTable swaps the whole table for a new list, filiais reads every
 * row sorted by NEmpr, and getFilial looks up one branch by CEmpr. Errors are printed and
 * swallowed, giving empty or null results.
 */
package br.com.sollero.core.dao

import android.content.ContentValues
import android.content.Context
import br.com.sollero.core.extensions.getFromColumn
import br.com.sollero.core.extensions.getTableIndex
import br.com.sollero.core.model.Branch

class FilialDAO(context: Context) {
    private val base = BaseDAO.getInstance(context)
    private val db = base.writableDatabase
    /**
     * With AUTOINCREMENT, SQLite never reuses an Id; CEmpr UNIQUE rejects a second row with the
     * same code.
     */
    private val CREATE_TABLE = """CREATE TABLE IF NOT EXISTS `Filial` (
	`Id`	INTEGER PRIMARY KEY AUTOINCREMENT,
	`CEmpr`	INTEGER UNIQUE,
	`NEmpr`	TEXT
);"""

    init {
        try {
            db.execSQL(CREATE_TABLE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes every row and then inserts the list in one transaction, so an exception rolls back
     * to the previous contents. getRow leaves out Id, so each refresh gives every branch a new,
     * higher Id: two branches stored as 1 and 2 come back as 3 and 4.
     */
    fun updateTable(itens: List<Branch>) {
        try {
            db.beginTransaction()
            db.execSQL("DELETE FROM Filial")
            itens.forEach {
                db.insert("Filial", null, getRow(it))
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Computed property: each read runs the query again and returns a new list.
     */
    val filiais: MutableList<Branch> get() {
        val lista = mutableListOf<Branch>()
        try {
            val cur = db.rawQuery("SELECT * FROM Filial ORDER BY NEmpr", null)
            val index = cur.getTableIndex()
            if (cur.moveToFirst()) {
                do {
                    val filial = Branch()
                    filial.id = cur.getInt(index.getFromColumn("Id", cur))
                    filial.nEmpr = cur.getString(index.getFromColumn("NEmpr", cur))
                    filial.cEmpr = cur.getInt(index.getFromColumn("CEmpr", cur))

                    lista.add(filial)
                } while (cur.moveToNext())
            }
            cur.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return lista
    }

    /**
     * A cEmpr of 0 returns null. Because CEmpr is unique, firstOrNull returns the only match, or
     * null.
     */
    fun getFilial(cEmpr: Int): Branch? {
        if (cEmpr == 0)
            return null
        val lista = mutableListOf<Branch>()
        try {
            val cur = db.rawQuery("SELECT * FROM Filial WHERE CEmpr = ? ORDER BY NEmpr", arrayOf(cEmpr.toString()))
            val index = cur.getTableIndex()
            if (cur.moveToFirst()) {
                do {
                    val filial = Branch()
                    filial.id = cur.getInt(index.getFromColumn("Id", cur))
                    filial.nEmpr = cur.getString(index.getFromColumn("NEmpr", cur))
                    filial.cEmpr = cur.getInt(index.getFromColumn("CEmpr", cur))

                    lista.add(filial)
                } while (cur.moveToNext())
            }
            cur.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return lista.firstOrNull()
    }


    private fun getRow(filial: Branch): ContentValues {

        val cv = ContentValues()

        cv.put("CEmpr", filial.cEmpr)
        cv.put("NEmpr", filial.nEmpr)
        return cv
    }
}
