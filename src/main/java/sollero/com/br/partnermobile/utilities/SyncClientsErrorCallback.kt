/*
 * Prints the stack trace of a failed client sync request.
 */
package sollero.com.br.partnermobile.utilities

internal object SyncClientsErrorCallback : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
