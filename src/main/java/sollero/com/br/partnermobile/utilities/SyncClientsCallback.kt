/*
 * Handles a client sync response whose body arrives as a String. A non-200 status or a null body
 * returns with nothing else done. Parsing and ClientDAO.updateSync both run inside await. The sync
 * date is saved after that, and moduleFinished is never called here.
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.dao.ClientDAO
import br.com.sollero.core.model.Client
import co.metalab.asyncawait.async
import com.bluelinelabs.logansquare.LoganSquare
import com.orhanobut.hawk.Hawk
import retrofit2.Response

internal class SyncClientsCallback(private val syncController: SyncController) : (Response<String>) -> Unit {

    override fun invoke(response: Response<String>) {
        if (response.code() != 200) {
            return
        }

        async(syncController) {
            try {
                response.body()?.let {
                    val clients = await { LoganSquare.parseList(it, Client::class.java) }
                    val dao = ClientDAO(syncController.context)
                    await { dao.updateSync(clients) }
                    Hawk.put<Any>("clients_sync_date", System.currentTimeMillis())
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
