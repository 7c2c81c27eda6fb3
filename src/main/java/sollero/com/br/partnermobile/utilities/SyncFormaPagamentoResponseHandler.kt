/*
 * Response callback for the FORMA sync. An HTTP 200 runs SyncFormaPagamentoSyncBlock inside an
 * async-await coroutine on the controller. Any other status code marks the FORMA module finished
 * straight away.
 */
package sollero.com.br.partnermobile.utilities

import co.metalab.asyncawait.async
import retrofit2.Response

internal class SyncFormaPagamentoResponseHandler(val controller: SyncController,
                                                 val isManual: Boolean): (Response<String>) -> Unit {
    override fun invoke(response: Response<String>) {
        if (response.code() == 200)
            controller.async {
                with(SyncFormaPagamentoSyncBlock(this@SyncFormaPagamentoResponseHandler, response)) {
                    execute()
                }
            }
        else
            controller.moduleFinished("FORMA")
    }
}
