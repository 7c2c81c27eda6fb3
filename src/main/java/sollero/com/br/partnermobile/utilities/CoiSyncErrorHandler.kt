/*
 * Logs COI sync failures by printing the throwable's stack trace.
 */
package sollero.com.br.partnermobile.utilities

object CoiSyncErrorHandler : (Throwable) -> Unit {
	override fun invoke(t: Throwable) {
		t.printStackTrace()
	}
}
