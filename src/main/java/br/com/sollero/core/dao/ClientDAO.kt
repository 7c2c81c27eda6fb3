package br.com.sollero.core.dao

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import br.com.sollero.core.extensions.getFromColumn
import br.com.sollero.core.extensions.getTableIndex
import br.com.sollero.core.model.Client

class ClientDAO(context: Context) {

    private val base: BaseDAO = BaseDAO(context)
    private val db: SQLiteDatabase = base.writableDatabase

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
            db.execSQL(ADD_FIELD_PARC)
            db.execSQL(ADD_FIELD_FANT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateTable(clients: List<Client>){
        try {
            db.beginTransaction()
            db.execSQL("DELETE FROM Cliente")
            clients.forEach {
                db.insert("Cliente", null, getRow(it))
            }
            db.setTransactionSuccessful()
        }catch (e: Exception){
            e.printStackTrace()
        }finally {
            db.endTransaction()
        }
    }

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

    fun insert(client: Client){
        try {
            db.insert("Cliente", null, getRow(client))
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun exists(cclifor: String): Boolean{
        val cursor = db.rawQuery("SELECT * FROM Cliente WHERE CCliFor = ?", arrayOf(cclifor))
        val found = cursor.count > 0
        cursor.close()
        return found
    }

    fun updateManual(clientes: List<Client>) {
        try {
            db.beginTransaction()
            db.execSQL("DELETE FROM Cliente")
            clientes.forEach {
                db.insert("Cliente", null, getRow(it))
            }
            db.setTransactionSuccessful()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
    }

    fun updateSync(clients: List<Client>) {
        try {
            db.beginTransaction()
            clients.forEach {
                if (it.excluir){
                    db.delete("Cliente", "CCliFor = ?", arrayOf(it.cCliFor.toString()))
                }else{
                    if (exists(it.cCliFor.toString())){
                        db.update("Cliente", getRow(it), "CCliFor = ?", arrayOf(it.cCliFor.toString()))
                    }else{
                        db.insert("Cliente", null, getRow(it))
                    }
                }
            }
            db.setTransactionSuccessful()
        }catch (e: Exception){
            e.printStackTrace()
        }finally {
            db.endTransaction()
        }
    }

    fun get(cCliFor: Int): Client{
        val client = Client()
        try {
            val cursor = db.rawQuery("SELECT * FROM Cliente WHERE CCliFor = ?", arrayOf(cCliFor.toString()))
            val tableIndex = cursor.getTableIndex()
            if (cursor.moveToNext()){
                client.id = cursor.getInt(tableIndex.getFromColumn("Id", cursor))
                client.cCliFor = cursor.getInt(tableIndex.getFromColumn("CCliFor", cursor))
                client.nCliFor = cursor.getString(tableIndex.getFromColumn("NCliFor", cursor))
                client.fant = cursor.getString(tableIndex.getFromColumn("Fant", cursor))
                client.logradouro = cursor.getString(tableIndex.getFromColumn("Logradouro", cursor))
                client.numero = cursor.getString(tableIndex.getFromColumn("Numero", cursor))
                client.complemento = cursor.getString(tableIndex.getFromColumn("Complemento", cursor))
                client.bair = cursor.getString(tableIndex.getFromColumn("Bair", cursor))
                client.cid = cursor.getString(tableIndex.getFromColumn("Cid", cursor))
                client.UF = cursor.getString(tableIndex.getFromColumn("UF", cursor))
                client.CEP = cursor.getString(tableIndex.getFromColumn("CEP", cursor))
                client.fone1 = cursor.getString(tableIndex.getFromColumn("Fone1", cursor))
                client.cpfCnpj = cursor.getString(tableIndex.getFromColumn("CpfCnpj", cursor))
                client.IE = cursor.getString(tableIndex.getFromColumn("IE", cursor))
                client.RG = cursor.getString(tableIndex.getFromColumn("RG", cursor))
                client.pessoa = cursor.getString(tableIndex.getFromColumn("Pessoa", cursor))
                client.email = cursor.getString(tableIndex.getFromColumn("Email", cursor))
                client.celu = cursor.getString(tableIndex.getFromColumn("Celu", cursor))
                client.cUsuario = cursor.getInt(tableIndex.getFromColumn("CUsuario", cursor))
                client.cPais = cursor.getInt(tableIndex.getFromColumn("CPais", cursor))
                client.nPais = cursor.getString(tableIndex.getFromColumn("NPais", cursor))
                client.parc = cursor.getString(tableIndex.getFromColumn("Parc", cursor))
            }
            cursor.close()
        }catch (e: Exception){
            e.printStackTrace()
        }
        return client
    }

    fun search(filter: String): List<Client>{
        val list = ArrayList<Client>()
        try {
            val cursor = db.rawQuery("SELECT * FROM Cliente WHERE NCliFor LIKE ? OR Fant LIKE ? OR CCliFor LIKE ? OR UF LIKE ? OR Cid LIKE ? ORDER BY NCliFor",
                    arrayOf("%$filter%", "%$filter%", "%$filter%", "%$filter%", "%$filter%"))
            val tableIndex = cursor.getTableIndex()
            if (cursor.moveToFirst()){
                do {
                    val client = Client()
                    client.id = cursor.getInt(tableIndex.getFromColumn("Id", cursor))
                    client.cCliFor = cursor.getInt(tableIndex.getFromColumn("CCliFor", cursor))
                    client.nCliFor = cursor.getString(tableIndex.getFromColumn("NCliFor", cursor))
                    client.fant = cursor.getString(tableIndex.getFromColumn("Fant", cursor))
                    client.logradouro = cursor.getString(tableIndex.getFromColumn("Logradouro", cursor))
                    client.numero = cursor.getString(tableIndex.getFromColumn("Numero", cursor))
                    client.complemento = cursor.getString(tableIndex.getFromColumn("Complemento", cursor))
                    client.bair = cursor.getString(tableIndex.getFromColumn("Bair", cursor))
                    client.cid = cursor.getString(tableIndex.getFromColumn("Cid", cursor))
                    client.UF = cursor.getString(tableIndex.getFromColumn("UF", cursor))
                    client.CEP = cursor.getString(tableIndex.getFromColumn("CEP", cursor))
                    client.fone1 = cursor.getString(tableIndex.getFromColumn("Fone1", cursor))
                    client.cpfCnpj = cursor.getString(tableIndex.getFromColumn("CpfCnpj", cursor))
                    client.IE = cursor.getString(tableIndex.getFromColumn("IE", cursor))
                    client.RG = cursor.getString(tableIndex.getFromColumn("RG", cursor))
                    client.pessoa = cursor.getString(tableIndex.getFromColumn("Pessoa", cursor))
                    client.email = cursor.getString(tableIndex.getFromColumn("Email", cursor))
                    client.celu = cursor.getString(tableIndex.getFromColumn("Celu", cursor))
                    client.cUsuario = cursor.getInt(tableIndex.getFromColumn("CUsuario", cursor))
                    client.cPais = cursor.getInt(tableIndex.getFromColumn("CPais", cursor))
                    client.nPais = cursor.getString(tableIndex.getFromColumn("NPais", cursor))
                    client.parc = cursor.getString(tableIndex.getFromColumn("Parc", cursor))
                    list.add(client)
                }while (cursor.moveToNext())
            }
            cursor.close()
        }catch (e: Exception){
            e.printStackTrace()
        }
        return list
    }

    private fun getRow(client: Client): ContentValues{
        val contentValues = ContentValues()
        contentValues.put("CCliFor", client.cCliFor)
        contentValues.put("NCliFor", client.nCliFor)
        contentValues.put("Fant", client.fant)
        contentValues.put("Logradouro", client.logradouro)
        contentValues.put("Numero", client.numero)
        contentValues.put("Complemento", client.complemento)
        contentValues.put("Bair", client.bair)
        contentValues.put("Cid", client.cid)
        contentValues.put("UF", client.UF)
        contentValues.put("CEP", client.CEP)
        contentValues.put("Fone1", client.fone1)
        contentValues.put("CpfCnpj", client.cpfCnpj)
        contentValues.put("IE", client.IE)
        contentValues.put("RG", client.RG)
        contentValues.put("Pessoa", client.pessoa)
        contentValues.put("Email", client.email)
        contentValues.put("Celu", client.celu)
        contentValues.put("CUsuario", client.cUsuario)
        contentValues.put("CPais", client.cPais)
        contentValues.put("NPais", client.nPais)
        contentValues.put("Parc", client.parc)
        return contentValues
    }
}
