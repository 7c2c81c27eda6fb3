/*
 * Prints the stack trace of a failed product download request.
 */
package sollero.com.br.partnermobile.utilities

internal object SyncAllProductsErrorCallback : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        error.printStackTrace()
    }
}
