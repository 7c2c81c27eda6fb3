/*
 * Handles the COI sync response and calls moduleFinished("COI") when the status is not 200, when
 * the update finishes and when an exception is caught; a finished update also saves the sync time.
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.dao.CoiDAO
import br.com.sollero.core.model.Coi
import co.metalab.asyncawait.async
import com.bluelinelabs.logansquare.LoganSquare
import com.orhanobut.hawk.Hawk
import retrofit2.Response

class CoiSyncHandler(val controller: SyncController) : (Response<String>) -> Unit {
	override fun invoke(resp: Response<String>) {
		if (resp.code() != 200) {
			controller.moduleFinished("COI")
		} else {
			async(controller) {
				try {
					val json = resp.body()

					if (json != null) {
						val itens = await {
							LoganSquare.parseList(json, Coi::class.java)
						}

						val dao = CoiDAO(controller.context)
						await { dao.updateTable(itens!!) }
						// The controller is notified before the timestamp is saved.
						controller.moduleFinished("COI")
						Hawk.put("coi_sync_date", System.currentTimeMillis())
					}

				} catch (e: Exception) {
					controller.moduleFinished("COI")
					e.printStackTrace()
				}
			}
		}
	}
}
