/*
 * Plain data class in which DVenc defaults to construction time and Valor to zero.
 */
package com.velnevia.infrastructure.entities

import java.util.Date

data class VendaParcela(
    var Id: Int = 0,
    var DVenc: Date = Date(),
    var Valor: Double = 0.0,
    var Forma: String = "",
    var numero: Int = 0
)
