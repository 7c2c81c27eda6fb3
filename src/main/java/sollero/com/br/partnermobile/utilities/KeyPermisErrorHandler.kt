/*
 * Prints the stack trace of any throwable it receives, nothing more.
 */
package sollero.com.br.partnermobile.utilities

internal object KeyPermisErrorHandler : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        e.printStackTrace()
    }
}
