/*
 * Opens main.db at schema version 3 through one shared helper, first moving any copy left under
 * PartnerMobile on external storage into the app's private database folder. onCreate and onUpgrade
 * do nothing, so the classes that use the helper create their own tables.
 */
package br.com.sollero.core.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Environment
import java.io.File

class BaseDAO(context: Context?) : SQLiteOpenHelper(context, "main.db", null, 3) {

    override fun onCreate(db: SQLiteDatabase?) {

    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    companion object {
        private var instance: BaseDAO? = null

        fun getInstance(context: Context): BaseDAO {
            if (instance == null) {
                moveFromSharedStorage(context, "main.db")
                // Holds the application context, so the lasting instance keeps no activity alive.
                instance = BaseDAO(context.applicationContext)
            }
            return instance ?: throw NullPointerException()
        }

        // An earlier install kept its databases on shared storage; each is moved in once
        fun moveFromSharedStorage(context: Context, name: String) {
            val shared = File(Environment.getExternalStorageDirectory(), "PartnerMobile/$name")
            val own = context.getDatabasePath(name)
            if (shared.exists() && !own.exists()) {
                own.parentFile?.mkdirs()
                val files = listOf("", "-journal", "-wal", "-shm").filter { File(shared.path + it).exists() }
                files.forEach { File(shared.path + it).copyTo(File(own.path + it)) }
                // Deletion runs only after every copy has succeeded; a copy that throws leaves the
                // shared files in place.
                files.forEach { File(shared.path + it).delete() }
            }
        }
    }

}
