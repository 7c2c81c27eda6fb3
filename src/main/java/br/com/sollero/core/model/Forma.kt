/*
 * Holds Dias, Id, NForma and TVD from JSON. toString shows only NForma, so an empty name prints as
 * nothing.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject

@JsonObject
class Forma() {

    @JsonField var Dias: Int = 0
    @JsonField var Id: Int = 0
    @JsonField var NForma: String = ""
    @JsonField var TVD: String = ""

    override fun toString() = NForma

}
