/*
 * Keeps a local Cliente table in the shared main.db and converts between its rows and Client
 * objects. The constructor creates the table and adds later columns. Writers either wipe and
 * reload the whole table or apply per-client deletes, updates and inserts keyed on CCliFor, and
 * readers fetch rows by code or by text search. Every write builds its row through getRow, and
 * both readers fill a Client column by column. Bulk writers run inside one transaction and rethrow
 * errors, while single inserts, truncation and reads log errors and carry on.
 */
package br.com.sollero.core.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import br.com.sollero.core.extensions.getFromColumn
import br.com.sollero.core.extensions.getTableIndex
import br.com.sollero.core.model.Client

class ClientDAO(context: Context) {

    /**
     * Getting the shared helper may first move main.db in from shared storage; writableDatabase
     * then opens or creates the file.
     */
    private val base: BaseDAO = BaseDAO.getInstance(context)
    private val db: SQLiteDatabase = base.writableDatabase

    /**
     * Declares Fant and Parc as well, so on a freshly created table both ALTER statements below
     * fail as duplicate columns and are only logged.
     */
    private val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `Cliente` (\n" +
            "\t`Id`\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "\t`CCliFor`\tINTEGER,\n" +
            "\t`NCliFor`\tTEXT,\n" +
            "\t`Fant`\tTEXT,\n" +
            "\t`Logradouro`\tTEXT,\n" +
            "\t`Numero`\tTEXT,\n" +
            "\t`Complemento`\tTEXT,\n" +
            "\t`Bair`\tTEXT,\n" +
            "\t`Cid`\tTEXT,\n" +
            "\t`UF`\tTEXT,\n" +
            "\t`CEP`\tTEXT,\n" +
            "\t`Fone1`\tTEXT,\n" +
            "\t`CpfCnpj`\tTEXT,\n" +
            "\t`IE`\tTEXT,\n" +
            "\t`RG`\tTEXT,\n" +
            "\t`Pessoa`\tTEXT,\n" +
            "\t`Email`\tTEXT,\n" +
            "\t`Celu`\tTEXT,\n" +
            "\t`CUsuario`\tINTEGER,\n" +
            "\t`CPais`\tINTEGER,\n" +
            "\t`NPais`\tTEXT,\n" +
            "\t`Parc`\tTEXT\n" +
            ");"

    private val ADD_FIELD_FANT = "ALTER TABLE Cliente ADD COLUMN Fant TEXT"
    private val ADD_FIELD_PARC = "ALTER TABLE Cliente ADD COLUMN Parc TEXT"

    init {
        try {
            db.execSQL(CREATE_TABLE)
            // Shares a try with CREATE_TABLE, so it runs only if creation did not throw. On a
            // table without Parc it adds the column; otherwise it throws and is logged.
            db.execSQL(ADD_FIELD_PARC)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Tried on its own, so a table that already has Parc still gets Fant
        try {
            db.execSQL(ADD_FIELD_FANT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the whole table with the given list. The delete and every insert share one
     * transaction, so an exception restores the previous rows. An empty list leaves the table
     * empty.
     */
    fun updateTable(clients: List<Client>){
        try {
            db.beginTransaction()
            db.execSQL("DELETE FROM Cliente")
            clients.forEach {
                db.insert("Cliente", null, getRow(it))
            }
            db.setTransactionSuccessful()
        }catch (e: Exception){
            throw e
        }finally {
            // Commits only if setTransactionSuccessful was reached; otherwise the delete and
            // inserts are rolled back.
            db.endTransaction()
        }
    }

    /**
     * Unlike updateTable, errors are logged and swallowed, so a failed delete rolls back without
     * the caller knowing.
     */
    fun truncateTable(){
        try {
            db.beginTransaction()
            db.execSQL("DELETE FROM Cliente")
            db.setTransactionSuccessful()
        }catch (e: Exception){
            e.printStackTrace()
        }finally {
            db.endTransaction()
        }
    }

    /**
     * Opens no transaction of its own and does not check CCliFor, so calling it twice for one
     * client stores two rows.
     */
    fun insert(client: Client){
        try {
            db.insert("Cliente", null, getRow(client))
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * The code is bound as text, and SQLite applies the INTEGER column's numeric affinity to it,
     * so "42" matches a stored 42. Only the row count is used.
     */
    fun exists(cclifor: String): Boolean{
        val cursor = db.rawQuery("SELECT * FROM Cliente WHERE CCliFor = ?", arrayOf(cclifor))
        val found = cursor.count > 0
        cursor.close()
        return found
    }

    /**
     * Does the same wipe-and-reload as updateTable, with the same transaction and rethrow
     * behaviour.
     */
    fun updateManual(clientes: List<Client>) {
        try {
            db.beginTransaction()
            db.execSQL("DELETE FROM Cliente")
            clientes.forEach {
                db.insert("Cliente", null, getRow(it))
            }
            db.setTransactionSuccessful()
        } catch (e: java.lang.Exception) {
            throw e
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Merges changes without clearing the table. A client with Excluir set removes every row with
     * its CCliFor; any other client updates the row with that code, or is inserted if none exists.
     * exists runs on the same connection inside the transaction, so it sees earlier steps of the
     * batch. For example, a list holding CCliFor 7 twice, neither flagged, inserts the first and
     * updates that row with the second.
     */
    fun updateSync(clients: List<Client>) {
        try {
            db.beginTransaction()
            clients.forEach {
                if (it.Excluir){
                    db.delete("Cliente", "CCliFor = ?", arrayOf(it.CCliFor.toString()))
                }else{
                    if (exists(it.CCliFor.toString())){
                        db.update("Cliente", getRow(it), "CCliFor = ?", arrayOf(it.CCliFor.toString()))
                    }else{
                        db.insert("Cliente", null, getRow(it))
                    }
                }
            }
            db.setTransactionSuccessful()
        }catch (e: Exception){
            throw e
        }finally {
            db.endTransaction()
        }
    }

    /**
     * Returns a fresh Client even when no row matches, with its fields left at their defaults. If
     * several rows share the code, only the first is read. An error is logged and returns the
     * object as far as it was filled.
     */
    fun get(cCliFor: Int): Client{
        val client = Client()
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery("SELECT * FROM Cliente WHERE CCliFor = ?", arrayOf(cCliFor.toString()))
            val tableIndex = cursor.getTableIndex()
            if (cursor.moveToNext()){
                client.Id = cursor.getInt(tableIndex.getFromColumn("Id", cursor))
                client.CCliFor = cursor.getInt(tableIndex.getFromColumn("CCliFor", cursor))
                client.NCliFor = cursor.getString(tableIndex.getFromColumn("NCliFor", cursor))
                client.Fant = cursor.getString(tableIndex.getFromColumn("Fant", cursor))
                client.Logradouro = cursor.getString(tableIndex.getFromColumn("Logradouro", cursor))
                client.Numero = cursor.getString(tableIndex.getFromColumn("Numero", cursor))
                client.Complemento = cursor.getString(tableIndex.getFromColumn("Complemento", cursor))
                client.Bair = cursor.getString(tableIndex.getFromColumn("Bair", cursor))
                client.Cid = cursor.getString(tableIndex.getFromColumn("Cid", cursor))
                client.UF = cursor.getString(tableIndex.getFromColumn("UF", cursor))
                client.CEP = cursor.getString(tableIndex.getFromColumn("CEP", cursor))
                client.Fone1 = cursor.getString(tableIndex.getFromColumn("Fone1", cursor))
                client.CpfCnpj = cursor.getString(tableIndex.getFromColumn("CpfCnpj", cursor))
                client.IE = cursor.getString(tableIndex.getFromColumn("IE", cursor))
                client.RG = cursor.getString(tableIndex.getFromColumn("RG", cursor))
                client.Pessoa = cursor.getString(tableIndex.getFromColumn("Pessoa", cursor))
                client.Email = cursor.getString(tableIndex.getFromColumn("Email", cursor))
                client.Celu = cursor.getString(tableIndex.getFromColumn("Celu", cursor))
                client.CUsuario = cursor.getInt(tableIndex.getFromColumn("CUsuario", cursor))
                client.CPais = cursor.getInt(tableIndex.getFromColumn("CPais", cursor))
                client.NPais = cursor.getString(tableIndex.getFromColumn("NPais", cursor))
                client.Parc = cursor.getString(tableIndex.getFromColumn("Parc", cursor))
            }
        }catch (e: Exception){
            e.printStackTrace()
        }finally {
            cursor?.close()
        }
        return client
    }

    /**
     * Wraps the filter in % on both sides and tests it against NCliFor, Fant, CCliFor, UF and Cid,
     * sorting by NCliFor. SQLite's LIKE ignores ASCII case by default, so "sp" finds UF "SP". A
     * filter of "12" matches codes such as 120 or 312 through their text form. An error is logged
     * and returns the rows read up to that point.
     */
    fun search(filter: String): List<Client>{
        val list = ArrayList<Client>()
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery("SELECT * FROM Cliente WHERE NCliFor LIKE ? OR Fant LIKE ? OR CCliFor LIKE ? OR UF LIKE ? OR Cid LIKE ? ORDER BY NCliFor",
                    arrayOf("%$filter%", "%$filter%", "%$filter%", "%$filter%", "%$filter%"))
            val tableIndex = cursor.getTableIndex()
            // On an empty result moveToFirst returns false, which keeps the do-while body from
            // reading a row that is not there.
            if (cursor.moveToFirst()){
                do {
                    val client = Client()
                    client.Id = cursor.getInt(tableIndex.getFromColumn("Id", cursor))
                    client.CCliFor = cursor.getInt(tableIndex.getFromColumn("CCliFor", cursor))
                    client.NCliFor = cursor.getString(tableIndex.getFromColumn("NCliFor", cursor))
                    client.Fant = cursor.getString(tableIndex.getFromColumn("Fant", cursor))
                    client.Logradouro = cursor.getString(tableIndex.getFromColumn("Logradouro", cursor))
                    client.Numero = cursor.getString(tableIndex.getFromColumn("Numero", cursor))
                    client.Complemento = cursor.getString(tableIndex.getFromColumn("Complemento", cursor))
                    client.Bair = cursor.getString(tableIndex.getFromColumn("Bair", cursor))
                    client.Cid = cursor.getString(tableIndex.getFromColumn("Cid", cursor))
                    client.UF = cursor.getString(tableIndex.getFromColumn("UF", cursor))
                    client.CEP = cursor.getString(tableIndex.getFromColumn("CEP", cursor))
                    client.Fone1 = cursor.getString(tableIndex.getFromColumn("Fone1", cursor))
                    client.CpfCnpj = cursor.getString(tableIndex.getFromColumn("CpfCnpj", cursor))
                    client.IE = cursor.getString(tableIndex.getFromColumn("IE", cursor))
                    client.RG = cursor.getString(tableIndex.getFromColumn("RG", cursor))
                    client.Pessoa = cursor.getString(tableIndex.getFromColumn("Pessoa", cursor))
                    client.Email = cursor.getString(tableIndex.getFromColumn("Email", cursor))
                    client.Celu = cursor.getString(tableIndex.getFromColumn("Celu", cursor))
                    client.CUsuario = cursor.getInt(tableIndex.getFromColumn("CUsuario", cursor))
                    client.CPais = cursor.getInt(tableIndex.getFromColumn("CPais", cursor))
                    client.NPais = cursor.getString(tableIndex.getFromColumn("NPais", cursor))
                    client.Parc = cursor.getString(tableIndex.getFromColumn("Parc", cursor))
                    list.add(client)
                }while (cursor.moveToNext())
            }
        }catch (e: Exception){
            e.printStackTrace()
        }finally {
            cursor?.close()
        }
        return list
    }

    /**
     * Leaves out Id, so inserts get a new AUTOINCREMENT key and updates keep the existing one.
     */
    private fun getRow(client: Client): ContentValues{
        val contentValues = ContentValues()
        contentValues.put("CCliFor", client.CCliFor)
        contentValues.put("NCliFor", client.NCliFor)
        contentValues.put("Fant", client.Fant)
        contentValues.put("Logradouro", client.Logradouro)
        contentValues.put("Numero", client.Numero)
        contentValues.put("Complemento", client.Complemento)
        contentValues.put("Bair", client.Bair)
        contentValues.put("Cid", client.Cid)
        contentValues.put("UF", client.UF)
        contentValues.put("CEP", client.CEP)
        contentValues.put("Fone1", client.Fone1)
        contentValues.put("CpfCnpj", client.CpfCnpj)
        contentValues.put("IE", client.IE)
        contentValues.put("RG", client.RG)
        contentValues.put("Pessoa", client.Pessoa)
        contentValues.put("Email", client.Email)
        contentValues.put("Celu", client.Celu)
        contentValues.put("CUsuario", client.CUsuario)
        contentValues.put("CPais", client.CPais)
        contentValues.put("NPais", client.NPais)
        contentValues.put("Parc", client.Parc)
        return contentValues
    }
}
