/*
 * Coroutine body for the FILIAL sync. It awaits parsing of the response body into items, then
 * awaits writing them through FilialDAO. After that it reports the module finished, stores the
 * sync time in Hawk and posts a SYNC_FINISHED event.
 */
package sollero.com.br.partnermobile.utilities

import sollero.com.br.partnermobile.eventbus.SetupBusEvent
import br.com.sollero.core.dao.FilialDAO
import co.metalab.asyncawait.AsyncController
import com.orhanobut.hawk.Hawk
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

internal class SyncFilialSyncBlock(private val handler: SyncFilialResponseHandler,
                                   private val response: Response<String>) {
    suspend fun AsyncController.execute() {
        try {
            val json = response.body()
            if (json != null) {
                val itens = await(FilialItemsParser(json))
                val dao = FilialDAO(handler.controller.context)
                await(FilialTableUpdate(dao, itens))
                // The module is reported finished before the timestamp is saved and the event is
                // posted.
                handler.controller.moduleFinished("FILIAL")
                Hawk.put("filiais_sync_date", System.currentTimeMillis())
                val event = SetupBusEvent(SetupBusEvent.Status.SYNC_FINISHED)
                event.isManual = handler.isManual
                event.message = "FILIAIS"
                EventBus.getDefault().post(event)
            }
        } catch (e: Exception) {
            // Any exception from the parse or write steps still reports FILIAL finished, but no
            // timestamp is stored and no event is posted.
            handler.controller.moduleFinished("FILIAL")
            e.printStackTrace()
        }
    }
}
