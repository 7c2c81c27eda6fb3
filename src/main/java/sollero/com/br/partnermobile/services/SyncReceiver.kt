/*
 * Forwards the SYNC_MODULE extra of a broadcast to SynchronizationService. A missing extra stays
 * null and becomes ALL there, and a null context starts nothing.
 */
package sollero.com.br.partnermobile.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import br.com.sollero.core.extensions.tryRun

class SyncReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val syncModule: String? = intent?.getStringExtra("SYNC_MODULE")

        val sync = Intent(context, SynchronizationService::class.java)
        sync.putExtra("SYNC_MODULE", syncModule)

        tryRun { context?.startService(sync) }
    }
}
