/*
 * Holds one dashboard data point: a month label and its value.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject

@JsonObject
class SaleDashboard {
    @JsonField
    var valor: Double = 0.0
    @JsonField
    var mes: String = ""
}
