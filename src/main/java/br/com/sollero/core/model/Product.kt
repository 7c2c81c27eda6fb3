/*
 * Holds one product's catalogue data, its physical stock per branch and three prices. It picks
 * from these the minimum price and a branch's stock, and multiplies a quantity by a value. The
 * JSON mapper fills and writes every property except Id.
 */
package br.com.sollero.core.model

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject

@JsonObject
class Product {
    /**
     * Id is not annotated, so it is neither parsed nor serialized, and after parse it is 0.
     */
    var Id = 0
    @JsonField var AEspec = false
    @JsonField var CBarra = ""
    @JsonField var CProd = 0
    @JsonField var Excluir = false
    @JsonField var Fisico = 0.0
    @JsonField var FisicoF2 = 0.0
    @JsonField var FisicoF3 = 0.0
    @JsonField var FisicoF4 = 0.0
    @JsonField var FisicoF5 = 0.0
    @JsonField var FisicoF6 = 0.0
    @JsonField var FisicoF7 = 0.0
    @JsonField var FisicoF8 = 0.0
    @JsonField var FisicoF9 = 0.0
    @JsonField var Local = ""
    @JsonField var Marca = ""
    @JsonField var NEstoque = false
    @JsonField var NProd = ""
    @JsonField var Obs = ""
    @JsonField var Original = ""
    @JsonField var Ref = ""
    @JsonField var Tipo = ""
    @JsonField var Un = ""
    @JsonField var VMinimo = 0.0
    @JsonField var VVista = 0.0
    @JsonField var Venda = 0.0

    // The key's Dados names which price field serves as the minimum price;
    // unknown values fall back to VMinimo
    fun getVMin(keySys: KeySys): Double {
        var value = this.VMinimo

        // The comparison is exact and case-sensitive, so "vvista" takes the fallback. "VMINIMO" is
        // listed, but it gives the same value as the fallback.
        when (keySys.Dados) {
            "VMINIMO" -> {
                value = this.VMinimo
            }
            "VVISTA" -> {
                value = this.VVista
            }
            "VENDA" -> {
                value = this.Venda
            }
        }
        return value
    }

    fun getEstoqueFisico(cFil: Int, estoqueLocal: Double = 0.0): Double {
        var quant = 0.0 // variavel pra sair

        // Branch numbers 1 to 9 pick Fisico and FisicoF2 to FisicoF9, and 0, negatives and 10
        // upward fall back to Fisico. For example, cFil 3 with FisicoF3 10.0 and estoqueLocal 2.5
        // gives 7.5. There is no floor at zero, so the result can be negative.
        when (cFil) {
            1 -> quant = this.Fisico - estoqueLocal
            2 -> quant = this.FisicoF2 - estoqueLocal
            3 -> quant = this.FisicoF3 - estoqueLocal
            4 -> quant = this.FisicoF4 - estoqueLocal
            5 -> quant = this.FisicoF5 - estoqueLocal
            6 -> quant = this.FisicoF6 - estoqueLocal
            7 -> quant = this.FisicoF7 - estoqueLocal
            8 -> quant = this.FisicoF8 - estoqueLocal
            9 -> quant = this.FisicoF9 - estoqueLocal
            else -> {
                quant = this.Fisico - estoqueLocal
            }
        }
        return quant
    }

    /**
     * No rounding is applied: quantity 2.0 at value 15.5 gives 31.0, and fractional results keep
     * full Double precision.
     */
    fun getTotal(quantity: Double, value: Double): Double {
        return quantity * value
    }
}
