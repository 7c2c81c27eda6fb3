/*
 * Error callback that prints the failure's stack trace and swallows it.
 */
package sollero.com.br.partnermobile.utilities

internal object SyncFilialErrorHandler: (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
