/*
 * Handles a goal dashboard response: only on HTTP 200 does it run, inside the sync controller's
 * async scope, an awaited parse of the body followed by two awaited steps on one
 * SaleGoalDashboardDAO, then store the sync time in Hawk.
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.dao.SaleGoalDashboardDAO

import co.metalab.asyncawait.async

import com.orhanobut.hawk.Hawk

import retrofit2.Response

internal class GoalDashboardResponseHandler(private val sync: SyncController) : (Response<String>) -> Unit {
    override fun invoke(response: Response<String>) {
        if (response.code() == 200) {
            async(sync) {
                try {
                    response.body()?.let {
                        val item = await(SyncGoalDashboardParse(it))

                        val dao = SaleGoalDashboardDAO(sync.context)
                        await(SyncGoalDashboardMeta(dao, item))
                        await(SyncGoalDashboardMetaAtual(dao, item))

                        // store the time of the sync
                        Hawk.put("goaldashboardsale_sync_date", System.currentTimeMillis())

                    }
                } catch (e: Exception) {
                    // A failure at any step is printed and skips storing the sync date.
                    e.printStackTrace()
                }
            }
        }
    }
}
