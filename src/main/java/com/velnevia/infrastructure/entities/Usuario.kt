/*
 * Room entity for a user, where filiais derives the branch codes the user may see from PodeVerMov
 * alone, leaving PodeVerEstoque unused.
 */
package com.velnevia.infrastructure.entities

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "tbl_usuario")
class Usuario(
    @PrimaryKey
    var CUsuario: Int = 0,
    var NUsuario: String = "",
    var Senha: String = "",
    var CCliFor: Int = 0,
    var CFil: Int = 0,

    var PodeVerEstoque: List<UsuarioFilial> = emptyList(),
    var PodeVerMov: List<UsuarioFilial> = emptyList()
) {

    // Without movement permissions the user only sees their own branch
    val filiais: List<Int> get() {
        // Each read builds a new list.
        val cfills: MutableList<Int> = mutableListOf()
        if (this.PodeVerMov.isEmpty())
            cfills.add(this.CFil)
        else
            for (filial in this.PodeVerMov) {
                cfills.add(filial.CFill)
            }

        return cfills
    }
}
