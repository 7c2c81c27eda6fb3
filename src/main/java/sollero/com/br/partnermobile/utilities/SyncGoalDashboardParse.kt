/*
 * Callable that uses LoganSquare to parse one JSON object into a single SaleGoalDashboard, not a
 * list.
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.model.SaleGoalDashboard
import com.bluelinelabs.logansquare.LoganSquare

internal class SyncGoalDashboardParse(private val json: String): () -> SaleGoalDashboard {
    override fun invoke(): SaleGoalDashboard {
        return LoganSquare.parse(json, SaleGoalDashboard::class.java)
    }
}
