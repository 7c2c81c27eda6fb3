/*
 * Stores one sale as a row of table tbl_venda, with its header fields plus lists of items and
 * installments. Discount and surcharge amounts are computed from the items' totals, and the
 * credit-sale check looks up stored payment forms.
 */
package com.velnevia.infrastructure.entities

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.content.Context

import br.com.sollero.core.dao.FormaDAO
import br.com.sollero.core.model.VendaItem

import java.util.Date

@Entity(tableName = "tbl_venda")
data class Venda(
        @PrimaryKey var Doc: String = "",
        var CCliFor: Int = 0,
        var NCliFor: String = "",
        var CCoi:Int = 1,
        var SubTot: Double = 0.0,
        var Acresc: Double = 0.0,
        var Desc: Double = 0.0,
        var VDoc: Double = 0.0 ,
        var CFil: Int = 1,
        var End: String = "",
        var Bair:String = "",
        var Cid: String = "",
        var UF: String = "",
        var CEP: String = "",
        var Fone1: String = "",
        var Email: String = "",
        var Celu: String = "",
        var CPF: String = "",
        var RG: String = "",
        var Obs: String = "",
        var CUsuario: Int = 0,
        var CVend: Int = 0,
        var IDMobile: String ="",
        var Editar: Boolean = true,
        var Mensagem: String ="",
        var Lock: Boolean = false,
        var EnviarEmail: Boolean = true,
        var DEmis: Date = Date(),
        var Status: String = "pedido pendente",
        var Excluido: Boolean = false,
        var Produtos:MutableList<VendaItem> = arrayListOf(),
        var Parcelas:MutableList<VendaParcela> = arrayListOf()){

    /**
     * Adds up vTot over Produtos and also writes the result into SubTot. An empty list gives 0.0.
     */
    private fun getSubTotal() :Double {
        var subTotal = 0.0
        for( p :VendaItem in Produtos)
            subTotal += p.vTot

        SubTot = subTotal

        return subTotal
    }

    /**
     * Desc is a percentage of the subtotal: with Desc 10 and a subtotal of 250.0 the result is
     * 25.0.
     */
    fun calcDiscount() = (Desc) * getSubTotal() / 100

    /**
     * Acresc is applied the same way, as a percentage of the recomputed subtotal.
     */
    fun calcAdditional() = (Acresc) * getSubTotal() / 100

    // True when any installment uses a payment form of type "AP"
    fun isVendaAprazo(context: Context): Boolean {
        val formas = FormaDAO(context).formas
        var aprazo = false

        // Every installment is checked without stopping early. No installments gives false.
        for( parcela in Parcelas) {
            // The first form whose NForma equals the installment's Forma is used. When none
            // matches, tvd is null and the installment does not count.
            val tvd = formas.find{ it.NForma == parcela.Forma}?.TVD

            if(tvd == "AP" )
                aprazo = true
        }

        return aprazo
    }
}
