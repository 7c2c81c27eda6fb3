package sollero.com.br.partnermobile.views.sale

import br.com.sollero.core.dao.ClientDAO
import br.com.sollero.core.model.Client
import co.metalab.asyncawait.AsyncController

/**
 * Searches the clients off the main thread and hands the matches to result.
 */
class SearchClientTask(private val dao: ClientDAO, private val filter: String,
                       private val result: (List<Client>) -> Unit) : suspend AsyncController.() -> Unit {
    override suspend fun invoke(controller: AsyncController) {
        result(controller.await { dao.search(filter) })
    }
}
