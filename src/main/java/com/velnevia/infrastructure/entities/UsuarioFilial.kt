/*
 * Holds CModulo, CUsuario and CFill, of which Usuario.filiais reads only CFill.
 */
package com.velnevia.infrastructure.entities

data class UsuarioFilial(
    var CModulo: Int = 0,
    var CUsuario: Int = 0,
    var CFill: Int = 0
)
