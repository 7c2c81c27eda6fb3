/*
 * Handles the KEY_PERMIS response: on HTTP 200 it parses the body into KeyPermis items and passes
 * them to KeyPermisDAO.updateTable, each as an awaited step inside the sync controller's async
 * scope.
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.dao.KeyPermisDAO
import br.com.sollero.core.model.KeyPermis

import co.metalab.asyncawait.async

import com.bluelinelabs.logansquare.LoganSquare
import com.orhanobut.hawk.Hawk

import retrofit2.Response

internal class KeyPermisResponseHandler(private val sync: SyncController) : (Response<String>) -> Unit {
    override fun invoke(response: Response<String>) {
        if (response.code() != 200) {
            // a failed response still ends the module
            sync.moduleFinished("KEY_PERMIS")
        } else {
            async(sync) {
                try {
                    response.body()?.let { jsonData ->
                        val items = await { LoganSquare.parseList(jsonData, KeyPermis::class.java) }

                        val dao = KeyPermisDAO(sync.context)
                        await {
                            dao.updateTable(items)
                        }

                        // Finishing is reported only after the table update completes, and the
                        // sync time is stored after that.
                        sync.moduleFinished("KEY_PERMIS")

                        // store the sync time
                        Hawk.put("key_permis_sync_date", System.currentTimeMillis())
                    }
                } catch (e: Exception) {
                    // Parse or update failures also report KEY_PERMIS finished, so the controller
                    // hears back on every exception.
                    sync.moduleFinished("KEY_PERMIS")
                    e.printStackTrace()
                }
            }
        }
    }
}
