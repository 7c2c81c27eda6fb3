/*
 * Gson exclusion strategy that drops every field named DEmis or Parcelas, whatever class declares
 * it. It never skips a whole class.
 */
package sollero.com.br.partnermobile.utilities

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

class SyncFinishedSalesGsonExclusion: ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean {
        return f.name == "DEmis" || f.name == "Parcelas"
    }
    override fun shouldSkipClass(aClass: Class<*>): Boolean {
        return false
    }
}
