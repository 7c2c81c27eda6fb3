package br.com.sollero.core.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Environment

class BaseDAO(context: Context?) : SQLiteOpenHelper(context, Environment.getExternalStorageDirectory().toString() + "/PartnerMobile" + "/main.db", null, 3) {

    override fun onCreate(db: SQLiteDatabase?) {

    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    companion object {
        private var instance: BaseDAO? = null

        fun getInstance(context: Context): BaseDAO {
            if (instance == null) {
                instance = BaseDAO(context)
            }
            return instance ?: throw NullPointerException()
        }
    }

}
