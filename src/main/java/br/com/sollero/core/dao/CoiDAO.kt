/*
 * Keeps the Coi table of the database reached through BaseDAO and maps its rows to Coi objects.
 * Construction creates the table if needed, updateTable writes items by key, and getCois and
 * getCoi read them back sorted by NCoi. Every method catches and prints exceptions, so callers get
 * an empty, partial or null result rather than an error.
 */
package br.com.sollero.core.dao

import android.content.ContentValues
import android.content.Context
import br.com.sollero.core.extensions.getFromColumn
import br.com.sollero.core.extensions.getTableIndex
import br.com.sollero.core.extensions.toBoolean
import br.com.sollero.core.model.Coi

class CoiDAO(context: Context) {
    private val base = BaseDAO.getInstance(context)
    private val db = base.writableDatabase
    /**
     * IF NOT EXISTS makes repeated construction harmless, but a column added here never reaches a
     * table that already exists on the device.
     */
    private val CREATE_TABLE = """CREATE TABLE IF NOT EXISTS `Coi` (
	`CCoi`	INTEGER,
	`NCoi`	TEXT,
	`Fisico`	INTEGER,
	PRIMARY KEY(`CCoi`)
);"""

    init {
        try {
            db.execSQL(CREATE_TABLE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes each item by key: the row with the same CCoi is deleted, then the new one inserted,
     * and rows whose CCoi is not in itens stay. An exception skips setTransactionSuccessful, so
     * endTransaction rolls back every item.
     */
    fun updateTable(itens: List<Coi>) {
        try {
            db.beginTransaction()
            itens.forEach {
                db.delete("Coi", "CCoi = ?", arrayOf(it.cCoi.toString()))
                db.insert("Coi", null, getRow(it))
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
    }

    fun getCois(): MutableList<Coi> {
        val lista = mutableListOf<Coi>()
        try {
            val cur = db.rawQuery("SELECT * FROM Coi ORDER BY NCoi", null)
            val index = cur.getTableIndex()
            // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
            // returned.
            if (cur.moveToFirst()) {
                do {
                    val coi = Coi()
                    coi.cCoi = cur.getInt(index.getFromColumn("CCoi", cur))
                    coi.nCoi = cur.getString(index.getFromColumn("NCoi", cur))
                    coi.fisico = cur.getInt(index.getFromColumn("Fisico", cur)).toBoolean()

                    lista.add(coi)
                } while (cur.moveToNext())
            }
            cur.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return lista
    }

    /**
     * A cCoi of 0 returns null without a query. CCoi is the primary key, so at most one row
     * matches; no match or a failed query also gives null.
     */
    fun getCoi(cCoi: Int): Coi? {
        if (cCoi == 0)
            return null
        val lista = mutableListOf<Coi>()
        try {
            val cur = db.rawQuery("SELECT * FROM Coi WHERE CCoi = ? ORDER BY NCoi",
                    arrayOf(cCoi.toString()))
            val index = cur.getTableIndex()
            if (cur.moveToFirst()) {
                do {
                    val coi = Coi()
                    coi.cCoi = cur.getInt(index.getFromColumn("CCoi", cur))
                    coi.nCoi = cur.getString(index.getFromColumn("NCoi", cur))
                    coi.fisico = cur.getInt(index.getFromColumn("Fisico", cur)).toBoolean()

                    lista.add(coi)
                } while (cur.moveToNext())
            }
            cur.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return lista.firstOrNull()
    }


    private fun getRow(item: Coi): ContentValues {

        val cv = ContentValues()

        cv.put("CCoi", item.cCoi)
        cv.put("NCoi", item.nCoi)
        cv.put("Fisico", item.fisico)

        return cv
    }
}
