/*
 * Stores payment forms in the FormaPagamento table of the database reached through BaseDAO and
 * maps its rows to Forma objects. updateTable swaps the table contents for a new list in one
 * transaction, and formas reads every row sorted by NForma. Exceptions are printed, not thrown.
 */
package br.com.sollero.core.dao

import android.content.ContentValues
import android.content.Context
import br.com.sollero.core.extensions.getFromColumn
import br.com.sollero.core.extensions.getTableIndex
import br.com.sollero.core.model.Forma

class FormaDAO(context: Context) {
    private val base = BaseDAO.getInstance(context)
    private val db = base.writableDatabase
    private val CREATE_TABLE = """CREATE TABLE IF NOT EXISTS `FormaPagamento` (
	`Id`	INTEGER PRIMARY KEY AUTOINCREMENT,
	`NForma`	TEXT,
	`Dias`	INTEGER,
	`TVD`	TEXT
);"""

    init {
        try {
            db.execSQL(CREATE_TABLE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateTable(itens: List<Forma>) {
        try {
            db.beginTransaction()
            // Clearing first makes the table hold exactly itens; if an exception occurs, the
            // transaction rolls back and the old rows stay.
            db.execSQL("DELETE FROM FormaPagamento")
            itens.forEach {
                db.insert("FormaPagamento", null, getRow(it))
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Recomputed on every access. An empty table or a failed query gives an empty list.
     */
    val formas: MutableList<Forma> get() {
        val lista = mutableListOf<Forma>()
        try {
            val cur = db.rawQuery("SELECT * FROM FormaPagamento ORDER BY NForma", null)
            val index = cur.getTableIndex()
            if (cur.moveToFirst()) {
                do {
                    val forma = Forma()
                    forma.Id = cur.getInt(index.getFromColumn("Id", cur))
                    forma.NForma = cur.getString(index.getFromColumn("NForma", cur))
                    forma.Dias = cur.getInt(index.getFromColumn("Dias", cur))
                    forma.TVD = cur.getString(index.getFromColumn("TVD", cur))

                    lista.add(forma)
                } while (cur.moveToNext())
            }
            cur.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return lista
    }


    /**
     * Id is left out so SQLite assigns a fresh one; with AUTOINCREMENT these values keep rising
     * across refreshes.
     */
    private fun getRow(forma: Forma): ContentValues {

        val cv = ContentValues()

        cv.put("NForma", forma.NForma)
        cv.put("Dias", forma.Dias)
        cv.put("TVD", forma.TVD)

        return cv
    }
}
