/*
 * Handles the response to a full client download. A non-200 status reports the CLIENTS module
 * finished at once. Otherwise the body is parsed into Client objects and handed to
 * ClientTableUpdater with a ClientDAO. The module is then reported finished and the sync time is
 * saved to Hawk.
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.dao.ClientDAO
import br.com.sollero.core.model.Client
import co.metalab.asyncawait.async
import com.bluelinelabs.logansquare.LoganSquare
import com.orhanobut.hawk.Hawk
import okhttp3.ResponseBody
import retrofit2.Response

internal class SyncAllClientsCallback(private val syncController: SyncController) : (Response<ResponseBody>) -> Unit {

    override fun invoke(response: Response<ResponseBody>) {
        // A failed status still calls moduleFinished, so the controller hears that this module
        // ended.
        if (response.code() != 200) {
            syncController.moduleFinished("CLIENTS")
            return
        }

        async(syncController) {
            try {
                if (response.body() != null) {

                    // The body stream is parsed inside await, apart from the async block's own
                    // steps.
                    val clients = await { LoganSquare.parseList(response.body()?.byteStream(), Client::class.java) }
                    val dao = ClientDAO(syncController.context)

                    await(ClientTableUpdater(dao, clients))

                    // Runs only after ClientTableUpdater completes; the sync date is stored after
                    // that.
                    syncController.moduleFinished("CLIENTS")

                    Hawk.put<Any>("clients_sync_date", System.currentTimeMillis())
                }

            } catch (e: Exception) {
                // Any parse or update exception also reports CLIENTS finished, then prints the
                // trace.
                syncController.moduleFinished("CLIENTS")
                e.printStackTrace()
            }
        }
    }
}
