/*
 * Callable that passes the parsed Forma list to FormaDAO.updateTable. The sync block awaits it
 * after parsing.
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.dao.FormaDAO
import br.com.sollero.core.model.Forma

internal class SyncFormaPagamentoUpdate(private val dao: FormaDAO,
                                        private val itens: List<Forma>): () -> Unit {
    override fun invoke() {
        dao.updateTable(itens)
    }
}
