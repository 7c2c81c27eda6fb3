/*
 * Defines a client record that Room stores in table tbl_cliente. Every column has a default value,
 * so Kotlin also generates a no-argument constructor that Room can use.
 */
package com.velnevia.infrastructure.entities

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "tbl_cliente")
data class Cliente(
    @PrimaryKey
    var CCliFor: Int = 0,
    var NCliFor: String = "",
    var Fant: String = "",
    var Logradouro: String = "",
    var Numero: String = "",
    var Complemento: String = "",
    var Bair: String = "",
    var Cid: String = "",
    var UF: String = "",
    var CEP: String = "",
    var Fone1: String = "",
    var CpfCnpj: String = "",
    var IE: String = "",
    var RG: String = "",
    var Pessoa: String = "",
    var Email: String = "",
    var Celu: String = "",
    var CUsuario: Int = 0,
    var CPais: Int = 1058,
    var NPais: String = "BRASIL",
    var Excluir: Boolean = false,
    var Parc: String = ""
)
