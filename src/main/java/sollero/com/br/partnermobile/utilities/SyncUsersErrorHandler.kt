/*
 * Prints the stack trace of any throwable it receives, nothing else.
 */
package sollero.com.br.partnermobile.utilities

internal object SyncUsersErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }

}
