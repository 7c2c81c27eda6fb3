/*
 * Keeps a table of monthly sale totals in the shared SQLite database and reads it back with
 * offline sales added to the current month. The constructor creates the table if it is missing.
 * updateTable replaces every row inside one transaction. The all getter rebuilds the list from the
 * stored rows, then adds the Venda_Offline sum and the pending sales from AppDatabase to the entry
 * whose Mes equals the current month as MM/yyyy.
 */
package br.com.sollero.core.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import br.com.sollero.core.extensions.getFromColumn
import br.com.sollero.core.extensions.getTableIndex
import br.com.sollero.core.model.SaleDashboard
import com.velnevia.infrastructure.util.AppDatabase

import java.text.SimpleDateFormat

class SaleDashboardDAO(private val context: Context?) {
    /**
     * The context!! here throws at construction when context is null; the all getter also relies
     * on that context to reach AppDatabase.
     */
    private val base: BaseDAO   = BaseDAO.getInstance(context!!)
    private val db  : SQLiteDatabase = base.writableDatabase

    private val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `Dashboard_Vendas` (" +
            "\n\t`Id`\tINTEGER PRIMARY KEY AUTOINCREMENT," +
            "\n\t`Mes`\tTEXT," +
            "\n\t`Valor`\tREAL" +
            "\n);"

    init
    {
        try { db.execSQL(CREATE_TABLE) }
        catch (e: Exception) { e.printStackTrace() }
    }

    fun updateTable(itens: List<SaleDashboard>)
    {
        try
        {
            db.beginTransaction()
            // Clearing first makes the table mirror the given list. An exception before
            // setTransactionSuccessful makes endTransaction roll back, so the old rows stay.
            // db.insert reports a failed row by returning -1 instead of throwing, so such a row is
            // left out without a rollback.
            db.execSQL("DELETE FROM Dashboard_Vendas")

            for(dashboard in itens)
                db.insert("Dashboard_Vendas", null, getRow(dashboard))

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

    private fun getRow(saleDashboard: SaleDashboard): ContentValues {
        return ContentValues().apply {
            put("Mes", saleDashboard.mes)
            put("Valor", saleDashboard.valor)
        }
    }

    /**
     * Queries both tables again on every access, so each read reflects the latest offline sales.
     */
    val all: List<SaleDashboard> get()
    {
        val listSaleDashboard = mutableListOf<SaleDashboard>()
        var dashboards: Cursor? = null
        var sales : Cursor? = null

        try
        {
            dashboards         = db.rawQuery("SELECT * FROM Dashboard_Vendas", null)
            sales              = db.rawQuery("SELECT SUM(VDoc) AS Total FROM Venda_Offline", null)
            // The name-to-index map is built once per query; getFromColumn falls back to
            // getColumnIndex for names missing from it.
            val tableIndex = dashboards.getTableIndex()

            if(dashboards.moveToFirst())
            {
                while(true)
                {
                    val dashboard = SaleDashboard()
                    dashboard.mes   = dashboards.getString(tableIndex.getFromColumn("Mes", dashboards))
                    dashboard.valor = dashboards.getDouble(tableIndex.getFromColumn("Valor", dashboards))
                    listSaleDashboard.add(dashboard)

                    if(!dashboards.moveToNext())
                        break
                }
            }

            // Offline sales not yet synced (the legacy table and those waiting in tbl_venda) are added to the current month's entry
            if (sales.moveToFirst())
            {
                // A SUM query without GROUP BY yields a single row, so this loop body runs once.
                while (true)
                {
                    val valor = sales.getDouble(0) + AppDatabase.getInstance(context!!).vendaDAO().allPending().sumByDouble { it.VDoc }
                    // The month string is a two-digit month, a slash and a four-digit year. Only a
                    // stored Mes with exactly that text gets the addition; if no entry matches,
                    // the offline total is not shown anywhere.
                    val mes   = SimpleDateFormat("MM/yyyy").format(System.currentTimeMillis())

                    for(dashboard in listSaleDashboard)
                        if(dashboard.mes.equals(mes))
                            dashboard.valor = dashboard.valor.plus(valor)

                    if(!sales.moveToNext())
                        break

                }
            }
        }
        catch (e: Exception)
        {
            // On an exception the list keeps whatever rows were read before it.
            e.printStackTrace()
        }
        finally
        {
            // Both cursors are nullable because either query may throw before its assignment.
            sales ?.close()
            dashboards?.close()
        }

        return listSaleDashboard
    }
}
