/*
 * Stores KeySys records in the KeySys table of the database reached through BaseDAO. updateTable
 * replaces every row in one transaction, and getChave fetches a record by its Chave value.
 * Failures are printed and not thrown.
 */
package br.com.sollero.core.dao

import android.content.ContentValues
import android.content.Context
import br.com.sollero.core.model.KeySys

class KeyDAO(context: Context) {

    private val base = BaseDAO.getInstance(context)
    private val db = base.writableDatabase

    private val CREATE_TABLE = """CREATE TABLE IF NOT EXISTS `KeySys` (
	`Id`	INTEGER PRIMARY KEY AUTOINCREMENT,
	`Chave`	NUMERIC,
	`Nome`	TEXT,
	`Dados`	TEXT
);"""

    init {
        try {
            db.execSQL(CREATE_TABLE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Never returns null: when no row matches, or on an error, the caller gets a new KeySys with
     * its default fields. There is no ORDER BY, so if several rows share Chave, SQLite decides
     * which one comes first.
     */
    fun getChave(chave: Int): KeySys {

        val key = KeySys()

        try {
            val cur = db.rawQuery("SELECT * FROM KeySys WHERE Chave=?", arrayOf(chave.toString()))

            if (cur.count > 0) {
                cur.moveToFirst()
                // Columns are read by position, which matches SELECT * only while the table keeps
                // the order Id, Chave, Nome, Dados.
                key.Id = cur.getInt(0)//id
                key.Chave = cur.getInt(1)//chave
                key.Nome = cur.getString(2)//nome
                key.Dados = cur.getString(3)//dados
            }
            cur.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return key
    }

    fun updateTable(itens: List<KeySys>) {
        try {
            db.beginTransaction()
            db.execSQL("DELETE FROM KeySys")
            itens.forEach {
                db.insert("KeySys", null, getRow(it))
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
    }

    private fun getRow(keysys: KeySys): ContentValues {
        val cv = ContentValues()

        cv.put("Chave", keysys.Chave)
        cv.put("Nome", keysys.Nome)
        cv.put("Dados", keysys.Dados)

        return cv
    }


}
