/*
 * Response callback for the FILIAL sync. An HTTP 200 runs SyncFilialSyncBlock inside an
 * async-await coroutine on the controller. Any other status code marks the FILIAL module finished
 * straight away.
 */
package sollero.com.br.partnermobile.utilities

import co.metalab.asyncawait.async
import retrofit2.Response

internal class SyncFilialResponseHandler(val controller: SyncController,
                                         val isManual: Boolean): (Response<String>) -> Unit {
    override fun invoke(response: Response<String>) {
        if (response.code() == 200)
            controller.async {
                with(SyncFilialSyncBlock(this@SyncFilialResponseHandler, response)) {
                    execute()
                }
            }
        else
            controller.moduleFinished("FILIAL")
    }
}
