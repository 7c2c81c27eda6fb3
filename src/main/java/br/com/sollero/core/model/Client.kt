/*
 * Holds one client record read from JSON, with property names that match both the JSON keys and
 * the cursor column names. setPessoa derives Pessoa from CpfCnpj, isValid checks the record, and
 * getTableIndex finds each column's position in a Cursor. Defaults are empty strings, zeros and
 * false, except CPais 1058 and NPais "BRASIL".
 */
package br.com.sollero.core.model

import android.database.Cursor

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject

@JsonObject
class Client(){

    @JsonField var CCliFor = 0
    @JsonField var CUsuario: Int = 0
    @JsonField var Excluir: Boolean = false
    @JsonField var Id: Int = 0
    @JsonField var NCliFor = ""
    @JsonField var Fant = ""
    @JsonField var Logradouro = ""
    @JsonField var Numero = ""
    @JsonField var Complemento = ""
    @JsonField var Bair = ""
    @JsonField var Cid = ""
    @JsonField var UF = ""
    @JsonField var CEP = ""
    @JsonField var Fone1 = ""
    @JsonField var CpfCnpj = ""
    @JsonField var IE = ""
    @JsonField var RG = ""
    @JsonField var Pessoa = ""
    @JsonField var Email = ""
    @JsonField var Celu = ""
    @JsonField var CPais: Int = 1058
    @JsonField var NPais = "BRASIL"
    @JsonField var Parc = ""

    /**
     * Only a CpfCnpj of exactly 11 digits gives "F". Every other count, including empty, gives
     * "J". Only digits count, so a formatted CPF is a person too.
     */
    fun setPessoa() {
        Pessoa = if (CpfCnpj.count { it.isDigit() } == 11) "F" else "J"
    }

    /**
     * Returns null when the record passes, or a message when NCliFor is empty. Only the name is
     * checked, and a name made only of spaces passes.
     */
    fun isValid(): String? {
        var errorMessage: String? = null
        if (NCliFor.isEmpty()) {
            errorMessage = "O Nome do cliente não pode ser vazio"
        }
        return errorMessage
    }

    /**
     * Maps each listed column name to its index in the cursor. Cursor.getColumnIndex gives -1 for
     * a column the query lacks, so a caller must check the index before reading with it.
     */
    private fun getTableIndex(cursor: Cursor): HashMap<String, Int> {

        val index = HashMap<String, Int>()
        index["Id"] = cursor.getColumnIndex("Id")
        index["CCliFor"] = cursor.getColumnIndex("CCliFor")
        index["NCliFor"] = cursor.getColumnIndex("NCliFor")
        index["Fant"] = cursor.getColumnIndex("Fant")
        index["Logradouro"] = cursor.getColumnIndex("Logradouro")
        index["Numero"] = cursor.getColumnIndex("Numero")
        index["Complemento"] = cursor.getColumnIndex("Complemento")
        index["Bair"] = cursor.getColumnIndex("Bair")
        index["Cid"] = cursor.getColumnIndex("Cid")
        index["UF"] = cursor.getColumnIndex("UF")
        index["CEP"] = cursor.getColumnIndex("CEP")
        index["Fone1"] = cursor.getColumnIndex("Fone1")
        index["CpfCnpj"] = cursor.getColumnIndex("CpfCnpj")
        index["IE"] = cursor.getColumnIndex("IE")
        index["RG"] = cursor.getColumnIndex("RG")
        index["Pessoa"] = cursor.getColumnIndex("Pessoa")
        index["Email"] = cursor.getColumnIndex("Email")
        index["Celu"] = cursor.getColumnIndex("Celu")
        index["CUsuario"] = cursor.getColumnIndex("CUsuario")
        index["CPais"] = cursor.getColumnIndex("CPais")
        index["NPais"] = cursor.getColumnIndex("NPais")
        index["Parc"] = cursor.getColumnIndex("Parc")

        return index

    }

}
