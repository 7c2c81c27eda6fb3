/*
 * Prints the stack trace of any throwable handed to it.
 */
package sollero.com.br.partnermobile.utilities

internal object GoalDashboardErrorHandler : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        t.printStackTrace()
    }
}
