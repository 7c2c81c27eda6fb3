/*
 * Holds one record of four integer properties and fifty-one boolean properties, which
 * KeyPermis$$JsonObjectMapper fills from a JSON object and writes back to one. Each JSON key has
 * exactly the spelling of its property.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject

/**
 * Every property starts at 0 or false, so after parsing, any property whose key was absent from
 * the input still holds that default. Serializing then writes the default back out as if it had
 * been sent.
 */
@JsonObject
class KeyPermis {

    /**
     * The four Int properties CFil, CModulo, CUsuario and Id are read with valueAsInt and written
     * as JSON numbers. Every other property here is a Boolean read with valueAsBoolean.
     */
    @JsonField
    var CFil: Int = 0

    @JsonField
    var CModulo: Int = 0

    @JsonField
    var CUsuario: Int = 0

    @JsonField
    var ChkEdit: Boolean = false

    @JsonField
    var Id: Int = 0

    /**
     * Permis01 through Permis50 are independent flags with nothing linking them in this class. The
     * mapper names each one in a literal string in both parseField and serialize, so renaming or
     * adding a property means changing both places to match.
     */
    @JsonField
    var Permis01: Boolean = false

    @JsonField
    var Permis02: Boolean = false

    @JsonField
    var Permis03: Boolean = false

    @JsonField
    var Permis04: Boolean = false

    @JsonField
    var Permis05: Boolean = false

    @JsonField
    var Permis06: Boolean = false

    @JsonField
    var Permis07: Boolean = false

    @JsonField
    var Permis08: Boolean = false

    @JsonField
    var Permis09: Boolean = false

    @JsonField
    var Permis10: Boolean = false

    @JsonField
    var Permis11: Boolean = false

    @JsonField
    var Permis12: Boolean = false

    @JsonField
    var Permis13: Boolean = false

    @JsonField
    var Permis14: Boolean = false

    @JsonField
    var Permis15: Boolean = false

    @JsonField
    var Permis16: Boolean = false

    @JsonField
    var Permis17: Boolean = false

    @JsonField
    var Permis18: Boolean = false

    @JsonField
    var Permis19: Boolean = false

    @JsonField
    var Permis20: Boolean = false

    @JsonField
    var Permis21: Boolean = false

    @JsonField
    var Permis22: Boolean = false

    @JsonField
    var Permis23: Boolean = false

    @JsonField
    var Permis24: Boolean = false

    @JsonField
    var Permis25: Boolean = false

    @JsonField
    var Permis26: Boolean = false

    @JsonField
    var Permis27: Boolean = false

    @JsonField
    var Permis28: Boolean = false

    @JsonField
    var Permis29: Boolean = false

    @JsonField
    var Permis30: Boolean = false

    @JsonField
    var Permis31: Boolean = false

    @JsonField
    var Permis32: Boolean = false

    @JsonField
    var Permis33: Boolean = false

    @JsonField
    var Permis34: Boolean = false

    @JsonField
    var Permis35: Boolean = false

    @JsonField
    var Permis36: Boolean = false

    @JsonField
    var Permis37: Boolean = false

    @JsonField
    var Permis38: Boolean = false

    @JsonField
    var Permis39: Boolean = false

    @JsonField
    var Permis40: Boolean = false

    @JsonField
    var Permis41: Boolean = false

    @JsonField
    var Permis42: Boolean = false

    @JsonField
    var Permis43: Boolean = false

    @JsonField
    var Permis44: Boolean = false

    @JsonField
    var Permis45: Boolean = false

    @JsonField
    var Permis46: Boolean = false

    @JsonField
    var Permis47: Boolean = false

    @JsonField
    var Permis48: Boolean = false

    @JsonField
    var Permis49: Boolean = false

    @JsonField
    var Permis50: Boolean = false

}
