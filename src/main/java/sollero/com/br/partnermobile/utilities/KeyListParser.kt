/*
 * Parses a JSON array string into a list of KeySys objects with LoganSquare when invoked.
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.model.KeySys

import com.bluelinelabs.logansquare.LoganSquare

internal class KeyListParser(private val json: String) : () -> List<KeySys> {
    override fun invoke(): List<KeySys> = LoganSquare.parseList(json, KeySys::class.java)
}
