/*
 * Handles a failed product-sync call by printing the throwable's stack trace.
 */
package sollero.com.br.partnermobile.utilities

internal object SyncProductsErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
