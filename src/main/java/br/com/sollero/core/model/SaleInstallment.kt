/*
 * JSON-mapped installment with an id, an amount, a due date and a Forma, the last two handled by
 * custom converters; numero is excluded from JSON and stays 0 unless set in code.
 */
package br.com.sollero.core.model

import br.com.sollero.core.utilities.FormaPagamentoConverter
import br.com.sollero.core.utilities.ISO8601DateConverter

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonIgnore
import com.bluelinelabs.logansquare.annotation.JsonObject

import java.util.Date

@JsonObject
class SaleInstallment {

  @JsonField
  var id = 0

  @JsonField
  var valor = 0.0

  @JsonIgnore
  var numero = 0

  @JsonField(name = ["DVenc"], typeConverter = ISO8601DateConverter::class)
  var dVenc = Date()

  @JsonField(name = ["Forma"], typeConverter = FormaPagamentoConverter::class)
  var forma: Forma = Forma()
}
