/*
 * Writes the given KeySys list to the table through KeyDAO.updateTable when invoked.
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.dao.KeyDAO
import br.com.sollero.core.model.KeySys

internal class KeyUpdateAction(private val dao: KeyDAO, private val itens: List<KeySys>) : () -> Unit {
    override fun invoke() = dao.updateTable(itens)
}
