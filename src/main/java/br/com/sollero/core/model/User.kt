/*
 * JSON-mapped user record with codes, a name and a stored senha; validatePassword is true only
 * when the given text equals senha exactly.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject

@JsonObject
class User {

  @JsonField
  var id: Int = 0

  @JsonField
  var cUsuario: Int = 0

  @JsonField
  var nUsuario: String = ""

  @JsonField
  var senha: String = ""

  @JsonField
  var cCliFor: Int = 0

  fun validatePassword(password: String): Boolean {
    return password == this.senha
  }
}
