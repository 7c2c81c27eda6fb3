package br.com.sollero.core.model

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject

@JsonObject
class User {

  @JsonField
  var Id: Int = 0

  @JsonField
  var CUsuario: Int = 0

  @JsonField
  var NUsuario: String = ""

  @JsonField
  var Senha: String = ""

  @JsonField
  var CCliFor: Int = 0

  fun validatePassword(password: String): Boolean {
    return password == this.Senha
  }
}
