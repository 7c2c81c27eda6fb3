/*
 * Stores goal figures as key/value rows in the Configuracao table and builds a SaleGoalDashboard
 * from them. merge inserts or updates one key's value. saleGoal takes the "Meta" row as the
 * target. Its current value is the Venda_Offline sum plus pending sales from AppDatabase plus the
 * "MetaAtual" row. The table is created in init, which runs after the name properties it reads.
 */
package br.com.sollero.core.dao

import com.velnevia.infrastructure.util.AppDatabase
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import br.com.sollero.core.model.SaleGoalDashboard

class SaleGoalDashboardDAO(private val context: Context) {
    private val base: BaseDAO   = BaseDAO.getInstance(context)
    private val db  : SQLiteDatabase = base.writableDatabase

    fun merge(goal: Double, key: String)
    {
        try {
            // The existence check runs its own query before the transaction begins. Because Chave
            // is the primary key, inserting a key that already exists would fail, which is why a
            // found key is updated instead.
            val exists = exists(key)
            db.beginTransaction()
            val values = ContentValues()
            values.put(COLUMN_VALOR, goal)

            if (exists)
                db.update(TABLE_NAME, values, "$COLUMN_CHAVE = ?", arrayOf(key))
            else {
                values.put(COLUMN_CHAVE, key)
                db.insert(TABLE_NAME, null, values)
            }

            db.setTransactionSuccessful()
        }
        catch (e: Exception) { e.printStackTrace() }
        finally { db.endTransaction() }
    }

    val saleGoal: SaleGoalDashboard get()
    {
        val goalDashboard = SaleGoalDashboard()

        try {
            val sales    = db.rawQuery("SELECT SUM(VDoc) AS Total FROM Venda_Offline", null)
            val goal     = db.rawQuery("SELECT * FROM $TABLE_NAME WHERE $COLUMN_CHAVE = ?", arrayOf("Meta"))
            val goalMerge = db.rawQuery("SELECT * FROM $TABLE_NAME WHERE $COLUMN_CHAVE = ?", arrayOf("MetaAtual"))
            try {

                if(sales.count > 0)
                {
                    sales.moveToFirst()
                    // SUM returns NULL when Venda_Offline is empty, so getString gives null and
                    // "0.0" is used. For example, an offline sum of 100.0, pending sales of 50.0
                    // and a MetaAtual of "20" give a ValorAtual of 170.0.
                    goalDashboard.ValorAtual = (sales.getString(0) ?: "0.0").toDouble() + AppDatabase.getInstance(context).vendaDAO().allPending().sumByDouble { it.VDoc }
                }

                if(goal.count > 0)
                {
                    goal.moveToFirst()
                    // Valor is a TEXT column, so it is parsed here. A non-numeric value throws
                    // into the empty catch below, which keeps any fields already set.
                    goalDashboard.Meta = goal.getString(VALUE_COLUMN_INDEX).toDouble()
                }

                if(goalMerge.count > 0)
                {
                    goalMerge.moveToFirst()
                    goalDashboard.ValorAtual += goalMerge.getString(VALUE_COLUMN_INDEX).toDouble()
                }
            }
            catch (e: Exception) { }
            finally
            {
                sales .close()
                goal .close()
                goalMerge .close()
            }
        }
        catch (e: Exception) { e.printStackTrace() }

        return goalDashboard
    }

    private fun getRow(goal: SaleGoalDashboard): ContentValues
    {
        return ContentValues().apply {
            put(COLUMN_VALOR, goal.ValorAtual)
        }
    }

    fun exists(key: String): Boolean
    {
        val cVerify  = db.rawQuery("SELECT * FROM $TABLE_NAME WHERE $COLUMN_CHAVE = ?", arrayOf(key))
        // Any number of matching rows counts as existing; a null or closed cursor counts as zero.
        val count = if(cVerify != null && !cVerify.isClosed) cVerify.count else 0
        cVerify?.close()
        return count > 0
    }

    companion object
    {
        // Index 2 is Valor, given the column order Chave, Descricao, Valor in CREATE_TABLE.
        private const val VALUE_COLUMN_INDEX = 2
    }

    private val TABLE_NAME    = "Configuracao"
    private val COLUMN_CHAVE  = "Chave"
    private val COLUMN_VALOR  = "Valor"
    private val CREATE_TABLE  = "CREATE TABLE IF NOT EXISTS `$TABLE_NAME` (" +
            "\n\t`$COLUMN_CHAVE`\tTEXT," +
            "\n\t`Descricao`\tTEXT," +
            "\n\t`$COLUMN_VALOR`\tTEXT," +
            "\n\tPRIMARY KEY(`$COLUMN_CHAVE`)" +
            "\n);"

    /**
     * Property initializers and init blocks run in textual order. This block must stay below
     * TABLE_NAME and CREATE_TABLE, or it would run before those strings are set.
     */
    init {
        try { db.execSQL(CREATE_TABLE) }
        catch (e: Exception) { e.printStackTrace() }
    }
}
