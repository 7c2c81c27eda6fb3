/*
 * Keeps a local copy of users in the Usuario table and checks logins against it. updateTable
 * replaces all rows in one transaction. authenticateUser loads the row for a user name and leaves
 * the password decision to User.validatePassword.
 */
package br.com.sollero.core.dao

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import br.com.sollero.core.model.User

class UserDAO(context: Context) {
    private val base: BaseDAO       = BaseDAO.getInstance(context)
    private val db  : SQLiteDatabase= base.writableDatabase

    private val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `Usuario` (" +
            "\n\t`Id`\tINTEGER PRIMARY KEY AUTOINCREMENT," +
            "\n\t`CUsuario`\tINTEGER," +
            "\n\t`NUsuario`\tTEXT," +
            "\n\t`Senha`\tTEXT," +
            "\n\t`CCliFor`\tINTEGER" +
            "\n);"

    init
    {
        try { db.execSQL(CREATE_TABLE) }
        catch (e: Exception) { e.printStackTrace() }
    }

    fun updateTable(users: List<User>)
    {
        try
        {
            db.beginTransaction()
            // As with the other tables, an exception before setTransactionSuccessful rolls back
            // the delete, so the previous users remain.
            db.execSQL("DELETE FROM Usuario")

            for(user in users)
                db.insert("Usuario", null, getRow(user))

            db.setTransactionSuccessful()
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
        finally
        {
            db.endTransaction()
        }
    }

    fun authenticateUser(username: String, password: String): User?
    {
        // The name is a bound parameter. Nothing makes NUsuario unique, so if several rows share a
        // name only the first is read.
        val data = db.rawQuery("SELECT * FROM Usuario WHERE NUsuario=?", arrayOf(username))
        val user = User()

        try
        {
            // With no matching row the User stays freshly constructed, and validatePassword still
            // decides the result for that empty object.
            if(data.count > 0)
            {
                data.moveToFirst()
                user.id       = data.getInt   (data.getColumnIndex("Id"))
                user.cUsuario = data.getInt   (data.getColumnIndex("CUsuario"))
                user.nUsuario = data.getString(data.getColumnIndex("NUsuario"))
                user.senha    = data.getString(data.getColumnIndex("Senha"))
                user.cCliFor  = data.getInt   (data.getColumnIndex("CCliFor"))
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
        finally
        {
            data.close()
        }

        // Returns null whenever validatePassword rejects the password.
        return if(user.validatePassword(password)) user else null
    }

    private fun getRow(user: User): ContentValues
    {
        return ContentValues().apply {
            put("CUsuario", user.cUsuario)
            put("NUsuario", user.nUsuario)
            put("Senha", user.senha)
            put("CCliFor", user.cCliFor)
        }
    }
}
