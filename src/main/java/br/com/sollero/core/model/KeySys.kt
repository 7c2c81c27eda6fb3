package br.com.sollero.core.model

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject

@JsonObject
class KeySys {
    @JsonField var Chave: Int = 0
    @JsonField var Dados: String = ""
    @JsonField var Id: Int = 0
    @JsonField var Nome: String = ""

    /**
     * False only when Id and Chave are both 0 and Nome is empty, as on a freshly constructed
     * KeySys (what KeyDAO.getChave gives when no key is stored); Dados is not checked.
     */
    fun isValidKey(): Boolean{
        var valid = true

        if (this.Id == 0 && this.Chave == 0 && this.Nome.length == 0) {
            valid = false
        }
        return valid
    }
}
