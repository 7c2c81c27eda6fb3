/*
 * Wraps a table update as a callable, so the stored dashboard items are written only when it is
 * invoked.
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.dao.SaleDashboardDAO
import br.com.sollero.core.model.SaleDashboard

internal class SixMonthDashboardUpdateAction(private val dao: SaleDashboardDAO, private val itens: MutableList<SaleDashboard>) : () -> Unit {
    override fun invoke() {
        dao.updateTable(itens)
    }
}
