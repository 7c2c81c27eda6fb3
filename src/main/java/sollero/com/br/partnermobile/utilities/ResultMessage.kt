/*
 * JSON model of a server reply with a value, an error flag and a message; fields absent from input
 * default to false and an empty string.
 */
package sollero.com.br.partnermobile.utilities

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject

@JsonObject
class ResultMessage {
    @JsonField(name = ["Value"])
    var Value: Any? = null

    @JsonField(name = ["Error"])
    var Error: Boolean? = false

    @JsonField(name = ["Msg"])
    var Msg: String? = ""
}
