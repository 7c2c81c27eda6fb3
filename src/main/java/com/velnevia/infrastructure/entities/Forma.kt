/*
 * Plain mutable holder of four fields whose string form is just NForma.
 */
package com.velnevia.infrastructure.entities

class Forma(
    var Id: Int = 0,
    var NForma: String = "",
    var Dias: Int = 0,
    var TVD: String = ""
) {
    override fun toString(): String {
        return NForma
    }

}
