/*
 * Runs one manual synchronisation chosen by the MODULE extra. It looks up the server URL, builds a
 * SyncController for that URL with the service as context, and calls that module's sync methods
 * with true as the last argument. If the URL lookup fails, it posts a SYNC_FINISHED event flagged
 * as manual whose message names the module. onStartCommand returns at once, and the sync runs
 * later from the URL callback.
 */
package sollero.com.br.partnermobile.services

import sollero.com.br.partnermobile.eventbus.SetupBusEvent
import sollero.com.br.partnermobile.utilities.IPUtils
import sollero.com.br.partnermobile.utilities.SyncController
import sollero.com.br.partnermobile.utilities.currentUser
import android.app.Service
import android.content.Intent
import android.os.IBinder
import org.greenrobot.eventbus.EventBus

class ManualSyncService  : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // A missing or unrecognised MODULE still triggers the URL lookup but starts no sync.
        // Each start keeps its own module, so a later start does not change an earlier one's sync.
        val module = intent?.getStringExtra("MODULE")
        // The user is read when the start command arrives, before the URL lookup returns.
        val user = currentUser()

        getServerIp(module) {
            val controller = SyncController(it, this)

            module?.let {
                when(it)
                {
                    "VENDAS" -> {
                        controller.syncFinishedSales(user, 30, true)
                    }
                    "PRODUTOS" -> {
                        controller.syncAllProducts(true)
                    }
                    "FILIAIS" -> {
                        controller.syncFilial(user?.cUsuario, true)
                    }
                    "VENDAS_PENDENTES" -> {
                        // Pending sales are synced before finished sales, and this branch passes 7
                        // where VENDAS passes 30.
                        controller.syncPendingSales(user, true)
                        controller.syncFinishedSales(user, 7, true)
                    }
                    "CLIENTS" -> {
                        controller.syncClients(user, true)
                    }
                    "FORMAS" -> {
                        controller.syncFormaPagamento(true)
                    }
                }
            }
        }

        return Service.START_NOT_STICKY;
    }
    private fun getServerIp(module: String?, result: (String) -> Unit) {
        IPUtils.instance.getServerUrl { responseString, error ->
            if(!error){
                result(responseString)
            } else {
                // Report the failed manual sync of this module
                val eventMesseger = SetupBusEvent(SetupBusEvent.Status.SYNC_FINISHED)
                eventMesseger.isManual = true
                // Example: a failed VENDAS start sends "FAILED_VENDAS", and a start without MODULE
                // sends "FAILED_null".
                eventMesseger.message = "FAILED_$module"

                EventBus.getDefault().post(eventMesseger)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
