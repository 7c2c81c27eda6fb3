/*
 * Applies the server's reply to one pending sale. On status 200 the sale is marked finished, with
 * a document number taken from the body. Otherwise the error text and a failure status are stored.
 * In both cases the sync time is recorded and the sync-finished event is posted.
 */
package sollero.com.br.partnermobile.utilities

import sollero.com.br.partnermobile.eventbus.SetupBusEvent
import com.velnevia.infrastructure.dao.VendaDAO
import com.velnevia.infrastructure.entities.Venda
import com.orhanobut.hawk.Hawk
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

internal class PendingSalesResponseHandler(private val dao: VendaDAO, private val item: Venda, private val isManual: Boolean) : (Response<ResponseBody>) -> Unit {
    override fun invoke(it: Response<ResponseBody>) {
        val resultResponse = it.body()?.string()

        if (it.code() == 200) {
            dao.remove(item)
            item.Status = "pedido finalizado"

            // The document number is the last 9-character word starting with "PD" or "OR"
            var doc = ""
            // For a body of "Pedido PD1234567 ok", only "PD1234567" has nine characters and the
            // prefix, so Doc becomes that. A later match replaces an earlier one.
            resultResponse?.split(" ")?.forEach {
                if (it.length == 9 && (it.startsWith("PD") || it.startsWith("OR"))) {
                    doc = it.trim()
                }
            }
            item.Doc = doc
            dao.insert(item)
        } else {
            item.Mensagem = it.errorBody()?.string()!!
            item.Status = "falha no pedido"
            dao.update(item)
        }

        Hawk.put("sales_sync_date_pending", System.currentTimeMillis())
        val busEvent = SetupBusEvent(SetupBusEvent.Status.SYNC_FINISHED)
        busEvent.isManual = isManual
        busEvent.message = "VENDAS_PENDENTES"
        EventBus.getDefault().post(busEvent)
    }
}
