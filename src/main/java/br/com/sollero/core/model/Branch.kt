/*
 * Holds a branch's code, id and name as read from JSON.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject

@JsonObject
class Branch() {
    @JsonField var cEmpr: Int = 0
    @JsonField var id: Int = 0
    @JsonField var nEmpr: String = ""

    /**
     * cEmpr 7 with nEmpr "Centro" gives "007 - Centro"; codes longer than three digits are not
     * cut.
     */
    override fun toString() = cEmpr.toString().padStart(3, '0') + " - " + nEmpr

}
