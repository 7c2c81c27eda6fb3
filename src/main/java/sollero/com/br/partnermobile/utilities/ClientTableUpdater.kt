/*
 * Callable that hands its client list to the DAO's updateTable when invoked; a null list throws at
 * that point.
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.dao.ClientDAO
import br.com.sollero.core.model.Client

internal class ClientTableUpdater(private val dao: ClientDAO, private val itens: List<Client>?) : () -> Unit {

    override fun invoke() {
        dao.updateTable(itens!!)
    }

}
