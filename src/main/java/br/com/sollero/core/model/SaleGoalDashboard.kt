/*
 * Plain JSON-mapped holder of an integer Id and two doubles, Meta and ValorAtual, all defaulting
 * to zero.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject

@JsonObject
class SaleGoalDashboard {

  @JsonField
  var Id = 0

  @JsonField
  var Meta = 0.0

  @JsonField
  var ValorAtual = 0.0
}
