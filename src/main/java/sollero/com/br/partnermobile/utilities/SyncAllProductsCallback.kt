/*
 * Handles the response to a full product download. A non-200 status returns without any further
 * step. Otherwise the body is parsed into Product objects inside await and written through
 * ProductDAO.updateTable. The module is then reported finished and the sync time is saved. A
 * SYNC_FINISHED SetupBusEvent is posted last.
 */
package sollero.com.br.partnermobile.utilities

import sollero.com.br.partnermobile.eventbus.SetupBusEvent
import br.com.sollero.core.dao.ProductDAO
import br.com.sollero.core.model.Product
import co.metalab.asyncawait.async
import com.bluelinelabs.logansquare.LoganSquare
import com.orhanobut.hawk.Hawk
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

internal class SyncAllProductsCallback(private val syncController: SyncController, private val isManual: Boolean) : (Response<ResponseBody>) -> Unit {

    override fun invoke(response: Response<ResponseBody>) {
        // Unlike the client callback, this path never calls moduleFinished.
        if (response.code() != 200) {
            return
        }

        async(syncController) {
            val products = await { LoganSquare.parseList(response.body()?.byteStream(), Product::class.java) }
            val dao = ProductDAO(syncController.context)
            dao.updateTable(products)
            syncController.moduleFinished("PRODUCTS")
            // The date is saved before the event is posted, so subscribers reading
            // products_sync_date see the new time.
            Hawk.put<Any>("products_sync_date", System.currentTimeMillis())
            val syncBusEvent = SetupBusEvent(SetupBusEvent.Status.SYNC_FINISHED)
            // Taken from the constructor, so the event records how this sync was started.
            syncBusEvent.isManual = isManual
            syncBusEvent.message = "PRODUTOS"
            EventBus.getDefault().post(syncBusEvent)
        }
    }
}
