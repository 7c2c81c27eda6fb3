/*
 * Logs clients sync failures by printing the throwable's stack trace.
 */
package sollero.com.br.partnermobile.utilities

object ClientsSyncErrorHandler : (Throwable) -> Unit {
	override fun invoke(t: Throwable) {
		t.printStackTrace()
	}
}
