/*
 * Parses a JSON array string into Branch objects when invoked.
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.model.Branch
import com.bluelinelabs.logansquare.LoganSquare

class FilialItemsParser(val json: String) : () -> List<Branch> {
	override fun invoke(): List<Branch> {
		return LoganSquare.parseList(json, Branch::class.java)
	}
}
