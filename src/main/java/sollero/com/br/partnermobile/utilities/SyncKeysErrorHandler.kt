/*
 * Handles a failed key-sync call by printing the throwable's stack trace.
 */
package sollero.com.br.partnermobile.utilities

internal object SyncKeysErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
