/*
 * Handles the clients sync response: on HTTP 200 it parses the body into clients inside await,
 * stores them through ClientDAO, saves the sync time and posts a SYNC_FINISHED event tagged
 * CLIENTS.
 */
package sollero.com.br.partnermobile.utilities

import sollero.com.br.partnermobile.eventbus.SetupBusEvent
import br.com.sollero.core.dao.ClientDAO
import br.com.sollero.core.model.Client
import co.metalab.asyncawait.async
import com.bluelinelabs.logansquare.LoganSquare
import com.orhanobut.hawk.Hawk
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

class ClientsSyncHandler(val controller: SyncController, val isManual: Boolean) : (Response<String>) -> Unit {
	override fun invoke(resp: Response<String>) {
		// Other status codes are dropped silently, and no event is posted.
		if (resp.code() == 200) {

			async(controller) {
				try {
					val json = resp.body()

					if (json != null) {
						val itens = await {
							LoganSquare.parseList(json, Client::class.java)
						}

						val dao = ClientDAO(controller.context)
						await { dao.updateManual(itens!!) }
						// Epoch milliseconds, written only after the DAO update returns without an
						// exception.
						Hawk.put("clients_sync_date", System.currentTimeMillis())
						val event = SetupBusEvent(SetupBusEvent.Status.SYNC_FINISHED)
						event.isManual = isManual
						event.message = "CLIENTS"
						EventBus.getDefault().post(event)
					}

				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
		}
	}
}
