/*
 * Prints the stack trace of a failed client download request.
 */
package sollero.com.br.partnermobile.utilities

internal object SyncAllClientsErrorCallback : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
