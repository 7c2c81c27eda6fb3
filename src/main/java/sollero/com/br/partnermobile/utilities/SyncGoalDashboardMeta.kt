/*
 * Callable that merges the dashboard's Meta value through SaleGoalDashboardDAO, tagged with the
 * label "Meta".
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.dao.SaleGoalDashboardDAO
import br.com.sollero.core.model.SaleGoalDashboard

internal class SyncGoalDashboardMeta(private val dao: SaleGoalDashboardDAO,
                                     private val item: SaleGoalDashboard) : () -> Unit {
    override fun invoke() {
        dao.merge(item.Meta, "Meta")
    }
}
