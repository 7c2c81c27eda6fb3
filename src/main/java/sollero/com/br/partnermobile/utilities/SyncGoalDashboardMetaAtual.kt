/*
 * Callable that merges the dashboard's ValorAtual value through SaleGoalDashboardDAO under the
 * label "MetaAtual", not the field's own name.
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.dao.SaleGoalDashboardDAO
import br.com.sollero.core.model.SaleGoalDashboard

internal class SyncGoalDashboardMetaAtual(private val dao: SaleGoalDashboardDAO,
                                          private val item: SaleGoalDashboard): () -> Unit {
    override fun invoke() {
        dao.merge(item.ValorAtual, "MetaAtual")
    }
}
