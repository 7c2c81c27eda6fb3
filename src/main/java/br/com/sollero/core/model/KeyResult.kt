/*
 * Carries one JSON reply made of an Error flag, a nullable Value string and a Msg string.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject

@JsonObject
class KeyResult {

    @JsonField
    var Error: Boolean = false

    @JsonField
    var Value: String? = null

    @JsonField
    var Msg: String = ""
}
