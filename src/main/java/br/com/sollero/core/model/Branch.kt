package br.com.sollero.core.model

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject

@JsonObject
class Branch() {
    @JsonField var CEmpr: Int = 0
    @JsonField var Id: Int = 0
    @JsonField var NEmpr: String = ""

    /**
     * Pads the code to three digits, so CEmpr 7 with NEmpr "Loja" prints as "007 - Loja".
     */
    override fun toString() = CEmpr.toString().padStart(3, '0') + " - " + NEmpr

}
