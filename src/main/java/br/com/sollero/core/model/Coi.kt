/*
 * Plain holder for cCoi, fisico and nCoi, filled from JSON, with defaults 0, false and empty.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject

@JsonObject
class Coi() {

    @JsonField var cCoi = 0
    @JsonField var fisico = false
    @JsonField var nCoi = ""

}
