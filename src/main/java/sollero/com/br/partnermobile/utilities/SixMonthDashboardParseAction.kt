/*
 * Parses the JSON array given at construction into a mutable list of SaleDashboard models, but
 * only when invoked.
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.model.SaleDashboard
import com.bluelinelabs.logansquare.LoganSquare

internal class SixMonthDashboardParseAction(private val json: String) : () -> MutableList<SaleDashboard> {
    override fun invoke(): MutableList<SaleDashboard> {
        return LoganSquare.parseList(json, SaleDashboard::class.java)
    }
}
