/*
 * Runs background synchronisation chosen by the SYNC_MODULE extra, and uses ALL when the extra or
 * the intent is missing. After the server URL is found, one AsyncTask runs the chosen
 * SyncController calls off the main thread, one after another. A failed URL lookup runs nothing
 * and reports nothing.
 */
package sollero.com.br.partnermobile.services

import sollero.com.br.partnermobile.utilities.IPUtils
import sollero.com.br.partnermobile.utilities.SyncController
import sollero.com.br.partnermobile.utilities.currentUser
import android.app.Service
import android.content.Intent
import android.os.AsyncTask
import android.os.IBinder

class SynchronizationService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        val syncModule = intent?.getStringExtra("SYNC_MODULE") ?: "ALL"
        val user = currentUser()

        getServerIp {
            AsyncTask.execute {
                val controller = SyncController(it, this)


                // ALL and FORCE_ALL run the same five syncs in the same order, and any other
                // module name runs none.
                when(syncModule)
                {
                    "FIRST_SYNC" -> {
                        controller.firstSync()
                    }
                    "ALL" ->
                    {
                        controller.syncMisc(user)
                        controller.syncDashboard(user)
                        controller.syncClients(user)
                        controller.syncPendingSales(user)
                        controller.syncProducts(user)
                    }
                    "FORCE_ALL" ->
                    {
                        controller.syncMisc(user)
                        controller.syncDashboard(user)
                        controller.syncClients(user)
                        controller.syncPendingSales(user)
                        controller.syncProducts(user)
                    }
                    "CLIENTS" ->
                        controller.syncClients(user, false)
                    "PENDING_SALES" ->
                        controller.syncPendingSales(user)
                    "PRODUCTS" ->
                        controller.syncProducts(user)
                }
            }
        }

        // START_NOT_STICKY means the service is not restarted to redo the sync if its process is
        // killed.
        return Service.START_NOT_STICKY;
    }


    private fun getServerIp(result: (String) -> Unit) {
        IPUtils.instance.getServerUrl { responseString, error ->
            if(!error){
                result(responseString)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
