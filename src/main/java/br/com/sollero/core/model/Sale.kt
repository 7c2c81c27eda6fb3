package br.com.sollero.core.model

import br.com.sollero.core.extensions.formatDouble
import br.com.sollero.core.utilities.MemoryCache
import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import java.math.BigDecimal

@JsonObject
class Sale {
    @JsonField
    var Acresc = 0.0

    @JsonField
    var CCliFor = 0

    @JsonField
    var CCoi = 0

    @JsonField
    var CFil = 0

    @JsonField
    var CUsuario = 0

    @JsonField
    var CVend = 0

    @JsonField
    var Desc = 0.0

    @JsonField
    var Doc: String? = null

    var Excluido = false

    var Finalizado = false

    @JsonField
    var Lock = false

    @JsonField
    var SubTot = 0.0

    @JsonField
    var VDoc = 0.0

    @JsonField
    var NCliFor = ""

    @JsonField
    var End = ""

    @JsonField
    var Bair = ""

    @JsonField
    var Cid = ""

    @JsonField
    var UF = ""

    @JsonField
    var CEP = ""

    @JsonField
    var Fone1 = ""

    @JsonField
    var Email = ""

    @JsonField
    var Celu = ""

    @JsonField
    var CPF = ""

    @JsonField
    var RG = ""

    @JsonField
    var Obs = ""

    @JsonField
    var IDMobile = ""

    @JsonField
    var Editar = true

    @JsonField
    var Mensagem = ""

    @JsonField
    var Produtos: List<SaleItem> = ArrayList()

    @JsonField
    var Parcelas: List<SaleInstallment> = ArrayList()

    @JsonField
    var EnviarEmail = true

    @JsonField
    var DEmis = ""

    var Status: String = "pedido pendente"

    /**
     * End is built as "logradouro, numero - complemento", e.g. "Rua A, 10 - Apto 2"; an empty
     * complemento still leaves the trailing " - ".
     */
    fun setClient(client: Client) {
        CCliFor = client.CCliFor
        NCliFor = client.NCliFor
        End = client.logradouro + ", " + client.numero + " - " + client.complemento
        Bair = client.Bair
        Cid = client.Cid
        UF = client.UF
        CEP = client.CEP
        Fone1 = client.Fone1
        Email = client.Email
        Celu = client.Celu
        CPF = client.cpfCnpj
        RG = client.RG
    }

    /**
     * Writes SubTot as a side effect, so every total, discount or installment call refreshes it.
     */
    fun getSubTotal(): Double {
        var subtotal = 0.0
        for (item in Produtos) {
            subtotal += item.VTot
        }
        SubTot = subtotal
        return subtotal
    }

    /**
     * Acresc and Desc enter here as plain amounts: subtotal 200, Acresc 5, Desc 10 gives 195.
     */
    fun getTotal(): Double {
        return getSubTotal() + Acresc - Desc
    }

    /**
     * Treats Desc as a percentage of the subtotal: Desc 10 on 200 gives 20.
     */
    fun calcDiscount(): Double {
        return Desc * getSubTotal() / 100
    }

    fun calcAdditional(): Double {
        return Acresc * getSubTotal() / 100
    }

    /**
     * Once the limit is reached, the whole total is returned; otherwise the remaining value is
     * split over the free slots, half-up to cents: 100.00 over 3 gives 33.33.
     */
    fun getInstallmentValue(): Double {
        val installmentsLimit = MemoryCache.getInstance().installments
        val installmentValue: Double
        if (installmentsLimit == Parcelas.size) {
            installmentValue = getTotal() + 0.00
        } else {
            val remainingValue = getRemainingValue()
            val installmentsAvailable = installmentsLimit - Parcelas.size
            installmentValue = BigDecimal(remainingValue / installmentsAvailable).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble() + 0.00

        }
        return installmentValue
    }

    fun getRemainingValue(): Double {
        var installmentsValue = 0.0
        for (installment in Parcelas) {
            installmentsValue += installment.valor
        }
        var remainingTemp = getTotal() - installmentsValue
        // Rounded to cents so the zero test in isValid is not thrown off by floating residue such
        // as 0.1 + 0.2.
        remainingTemp = BigDecimal(remainingTemp).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble() + 0.00
        return remainingTemp
    }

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
        for (installment in Parcelas) {
            installmentsValue += installment.valor
        }
        return installmentsValue
    }

    fun getTotalParceladoCount(): Int {
        return Parcelas.size - 1
    }

    /**
     * True when any installment's form has TVD "AP".
     */
    private val isVendaAPrazo: Boolean
        get() {
            for (parcela in Parcelas) {
                if (parcela.forma.TVD == "AP") {
                    return true
                }
            }
            return false
        }

    /**
     * Returns null when valid, otherwise the first failing message. Checks run only when Editar is
     * set, Doc is null or Doc contains "MB"; any other sale returns Mensagem as is.
     */
    fun isValid(): String? {
        var validationMessage: String? = null
        val remainingValue = getRemainingValue()
        if (Editar || Doc == null || Doc!!.contains("MB")) {
            if (CCoi == 0) {
                validationMessage = "Selecione um COI para finalizar a venda"
            } else if (CFil == 0) {
                validationMessage = "Selecione uma filial para finalizar a venda"
            } else if (CCliFor == 0) {
                validationMessage = "Selecione um cliente para finalizar a venda"
            } else if (Produtos.isEmpty()) {
                validationMessage = "Você precisa adicionar itens na venda para finalizá-la"
            } else if (Parcelas.isEmpty()) {
                validationMessage = "Você precisa fazer o parcelamento para finalizar a venda"
            } else if (VDoc == 0.0) {
                validationMessage = "Valor do documento zerado, verifique os dados da venda"
            } else if (remainingValue < 0 || remainingValue > 0) {
                validationMessage = "Valor total do parcelamento está diferente do valor da venda"
            } else if (Lock && isVendaAPrazo) {
                validationMessage = "Cliente bloqueado não pode realizar venda a prazo"
            }
        } else {
            validationMessage = Mensagem
        }
        return validationMessage
    }
}
