/*
 * Callable that uses LoganSquare to parse a JSON array into a Forma list.
 * SyncFormaPagamentoSyncBlock awaits it.
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.model.Forma
import com.bluelinelabs.logansquare.LoganSquare

internal class SyncFormaPagamentoParse(private val json: String): () -> List<Forma> {
    override fun invoke(): List<Forma> {
        return LoganSquare.parseList(json, Forma::class.java)
    }
}
