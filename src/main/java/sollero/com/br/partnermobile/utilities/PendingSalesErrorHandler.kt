/*
 * Reports a failed pending-sales request: it logs the throwable's message and stack trace, then
 * posts a sync-finished event with the manual flag and a failure message, which lets subscribers
 * tell it apart from success.
 */
package sollero.com.br.partnermobile.utilities

import sollero.com.br.partnermobile.eventbus.SetupBusEvent
import com.velnevia.infrastructure.dao.VendaDAO
import com.velnevia.infrastructure.entities.Venda
import org.greenrobot.eventbus.EventBus

internal class PendingSalesErrorHandler(private val item: Venda, private val dao: VendaDAO, private val isManual: Boolean) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        println("AEEE ${it.message}")
        println(Unit)
        it.printStackTrace()

        val busEvent = SetupBusEvent(SetupBusEvent.Status.SYNC_FINISHED)
        busEvent.isManual = isManual
        busEvent.message = "FAILED_VENDAS_PENDENTES"
        EventBus.getDefault().post(busEvent)

    }

}
