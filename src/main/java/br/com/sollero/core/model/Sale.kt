/*
 * Holds one sale order: header codes, a copy of the customer's contact data, the item list
 * (produtos) and the installment list (parcelas). Totals are recomputed from the item list on
 * every call, and getSubTotal also stores its result in subTot, so any total, remaining-value or
 * validation call refreshes that serialized field. The installment helpers compare the sum of
 * installment values against getTotal and round to two decimals. isValid depends on that rounding,
 * because it accepts only a remaining value of exactly zero.
 */
package br.com.sollero.core.model

import br.com.sollero.core.extensions.formatDouble
import br.com.sollero.core.utilities.MemoryCache
import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import java.math.BigDecimal

@JsonObject
class Sale {
    @JsonField
    var acresc = 0.0

    @JsonField
    var cCliFor = 0

    @JsonField
    var cCoi = 0

    @JsonField
    var cFil = 0

    @JsonField
    var cUsuario = 0

    @JsonField
    var cVend = 0

    @JsonField
    var desc = 0.0

    @JsonField
    var doc: String? = null

    var excluido = false

    var finalizado = false

    @JsonField
    var lock = false

    @JsonField
    var subTot = 0.0

    @JsonField
    var vDoc = 0.0

    @JsonField
    var nCliFor = ""

    @JsonField
    var end = ""

    @JsonField
    var bair = ""

    @JsonField
    var cid = ""

    @JsonField
    var uf = ""

    @JsonField
    var cep = ""

    @JsonField
    var fone1 = ""

    @JsonField
    var email = ""

    @JsonField
    var celu = ""

    @JsonField
    var cpf = ""

    @JsonField
    var rg = ""

    @JsonField
    var obs = ""

    @JsonField
    var idMobile = ""

    @JsonField
    var editar = true

    @JsonField
    var mensagem = ""

    @JsonField
    var produtos: MutableList<SaleItem> = ArrayList()

    @JsonField
    var parcelas: MutableList<SaleInstallment> = ArrayList()

    @JsonField
    var enviarEmail = true

    @JsonField
    var dEmis = ""

    var status: String = "pedido pendente"

    /**
     * Copies the client's fields into this sale. The address is joined as "Logradouro, Numero -
     * Complemento", so Rua A, 10 and an empty complement give "Rua A, 10 - ".
     */
    fun setClient(client: Client) {
        cCliFor = client.CCliFor
        nCliFor = client.NCliFor
        end = client.Logradouro + ", " + client.Numero + " - " + client.Complemento
        bair = client.Bair
        cid = client.Cid
        uf = client.UF
        cep = client.CEP
        fone1 = client.Fone1
        email = client.Email
        celu = client.Celu
        cpf = client.CpfCnpj
        rg = client.RG
    }

    /**
     * Sums VTot over all items, so an empty list gives 0.0. The result is written into subTot as a
     * side effect.
     */
    fun getSubTotal(): Double {
        var subtotal = 0.0
        for (item in produtos) {
            subtotal += item.VTot
        }
        subTot = subtotal
        return subtotal
    }

    /**
     * Here acresc and desc are used as amounts, not percentages. Items summing to 100 with acresc
     * 5 and desc 10 give 95.
     */
    fun getTotal(): Double {
        return getSubTotal() + acresc - desc
    }

    /**
     * Treats desc as a percentage of the subtotal: desc 10 on a subtotal of 200 gives 20.
     */
    fun calcDiscount(): Double {
        return desc * getSubTotal() / 100
    }

    fun calcAdditional(): Double {
        return acresc * getSubTotal() / 100
    }

    /**
     * When the installment count has reached the configured limit, this returns the whole total.
     * Otherwise it splits the still-unpaid amount evenly over the free slots. With a limit of 3, a
     * total of 100 and one installment of 40, it returns 60 / 2 = 30.0.
     */
    fun getInstallmentValue(): Double {
        val installmentsLimit = MemoryCache.instance.installments
        val installmentValue: Double
        if (installmentsLimit == parcelas.size) {
            installmentValue = getTotal() + 0.00
        } else {
            val remainingValue = getRemainingValue()
            val installmentsAvailable = installmentsLimit - parcelas.size
            // BigDecimal(double) starts from the exact binary value of the quotient, then rounds
            // half-up to cents. For example, 100 / 3 becomes 33.33.
            installmentValue = BigDecimal(remainingValue / installmentsAvailable).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble() + 0.00

        }
        return installmentValue
    }

    /**
     * Returns the total minus the sum of all installments, rounded half-up to two decimals. Three
     * installments of 33.33 on a total of 100 leave 0.01.
     */
    fun getRemainingValue(): Double {
        var installmentsValue = 0.0
        for (installment in parcelas) {
            installmentsValue += installment.valor
        }
        var remainingTemp = getTotal() - installmentsValue
        remainingTemp = BigDecimal(remainingTemp).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble() + 0.00
        return remainingTemp
    }

    /**
     * Sums the given list instead of parcelas but still subtracts from this sale's own total.
     * Rounding is left to formatDouble.
     */
    fun getRemainingValue(parcelas: List<SaleInstallment>): Double {
        var installmentsValue = 0.0
        for (installment in parcelas) {
            installmentsValue += installment.valor
        }
        var remainingTemp = getTotal() - installmentsValue
        remainingTemp = formatDouble(BigDecimal(remainingTemp))
        return remainingTemp
    }

    fun getTotalParcelado(): Double {
        var installmentsValue = 0.0
        for (installment in parcelas) {
            installmentsValue += installment.valor
        }
        return installmentsValue
    }

    /**
     * Returns one less than the number of installments, so an empty list gives -1.
     */
    fun getTotalParceladoCount(): Int {
        return parcelas.size - 1
    }

    /**
     * True as soon as any installment's payment form has TVD equal to "AP"; false for an empty
     * list.
     */
    private val isVendaAPrazo: Boolean
        get() {
            for (parcela in parcelas) {
                if (parcela.forma.TVD == "AP") {
                    return true
                }
            }
            return false
        }

    /**
     * Returns null when the sale passes, otherwise the message of the first failing check, in the
     * order written.
     */
    fun isValid(): String? {
        var validationMessage: String? = null
        val remainingValue = getRemainingValue()
        // The local checks run only for editable sales, sales without a doc, or docs containing
        // "MB". Any other sale returns the server-supplied mensagem as its result.
        if (editar || doc == null || doc!!.contains("MB")) {
            if (cCoi == 0) {
                validationMessage = "Selecione um COI para finalizar a venda"
            } else if (cFil == 0) {
                validationMessage = "Selecione uma filial para finalizar a venda"
            } else if (cCliFor == 0) {
                validationMessage = "Selecione um cliente para finalizar a venda"
            } else if (produtos.isEmpty()) {
                validationMessage = "Você precisa adicionar itens na venda para finalizá-la"
            } else if (parcelas.isEmpty()) {
                validationMessage = "Você precisa fazer o parcelamento para finalizar a venda"
            } else if (vDoc == 0.0) {
                validationMessage = "Valor do documento zerado, verifique os dados da venda"
            } else if (remainingValue < 0 || remainingValue > 0) {
                validationMessage = "Valor total do parcelamento está diferente do valor da venda"
            } else if (lock && isVendaAPrazo) {
                validationMessage = "Cliente bloqueado não pode realizar venda a prazo"
            }
        } else {
            validationMessage = mensagem
        }
        return validationMessage
    }
}
