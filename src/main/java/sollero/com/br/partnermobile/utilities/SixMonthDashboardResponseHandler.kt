/*
 * Handles a Retrofit response whose body is a JSON string. Only on HTTP 200 does it parse the body
 * into a list of SaleDashboard records and pass them to SaleDashboardDAO.updateTable, each step
 * inside an await block of an async coroutine bound to the controller. It then stores the current
 * time in Hawk as the sync date. Any other status code is ignored.
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.dao.SaleDashboardDAO

import br.com.sollero.core.model.SaleDashboard

import co.metalab.asyncawait.async

import com.bluelinelabs.logansquare.LoganSquare

import com.orhanobut.hawk.Hawk

import retrofit2.Response

internal class SixMonthDashboardResponseHandler(private val controller: SyncController) : (Response<String>) -> Unit {

    override fun invoke(response: Response<String>) {
        if (response.code() == 200) {
            async(controller) {
                try {
                    // Without a body there is nothing to store and no sync date is recorded
                    val json = response.body() ?: return@async
                    val listItems:List<SaleDashboard> = await {LoganSquare.parseList(json,SaleDashboard::class.java)}
                    val dao = SaleDashboardDAO(controller.context)
                    await { dao.updateTable(listItems) }
                }catch (e:Exception){
                    e.printStackTrace()
                    // Returning here skips the timestamp, so a failed parse or table update leaves
                    // the stored sync date unchanged.
                    return@async
                }

                try {
                    Hawk.put("dashboardsale_sync_date", System.currentTimeMillis())
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
    }
}
