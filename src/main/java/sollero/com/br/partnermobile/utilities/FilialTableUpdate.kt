/*
 * Writes its list of branches to the table through FilialDAO when invoked.
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.dao.FilialDAO
import br.com.sollero.core.model.Branch

class FilialTableUpdate(val dao: FilialDAO, val itens: List<Branch>) : () -> Unit {
	override fun invoke() {
		dao.updateTable(itens)
	}
}
