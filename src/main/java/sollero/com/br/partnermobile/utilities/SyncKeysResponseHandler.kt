/*
 * Handles the key-sync reply. A 200 body is parsed and written to the key table inside an async
 * block tied to the controller. Then the KEYSYS module is reported finished and the sync time is
 * saved.
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.dao.KeyDAO
import co.metalab.asyncawait.async
import com.orhanobut.hawk.Hawk
import retrofit2.Response

internal class SyncKeysResponseHandler(private val syncController: SyncController) : (Response<String>) -> Unit {
    override fun invoke(response: Response<String>) {
        // A non-200 status still reports the module finished, and the stored keys are left
        // untouched.
        if (response.code() != 200) {
            syncController.moduleFinished("KEYSYS")
        } else {
            async(syncController) {
                try {
                    val responseBody = response.body()
                    if (responseBody != null) {
                        val list = await(KeyListParser(responseBody))
                        val dao = KeyDAO(syncController.context)
                        await(KeyUpdateAction(dao, list))
                        syncController.moduleFinished("KEYSYS")
                        Hawk.put("keysys_sync_date", System.currentTimeMillis())
                    }
                } catch (e: Exception) {
                    // A parse or store error also reports the module finished, but the sync time
                    // is not saved.
                    syncController.moduleFinished("KEYSYS")
                    e.printStackTrace()
                }
            }
        }
    }

}
