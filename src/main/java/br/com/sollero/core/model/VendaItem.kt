/*
 * Sale item variant mapped with Gson names and validated against a branch and local stock passed
 * in by the caller. isValid returns the first rejection message, or null when the item may be
 * sold.
 */
package br.com.sollero.core.model

import android.content.Context

import com.google.gson.annotations.SerializedName

import br.com.sollero.core.dao.KeyDAO
import br.com.sollero.core.dao.KeyPermisDAO

class VendaItem(
  @SerializedName("ID") var iD: Int = 0,
  @SerializedName("CProd") var cProd: Int = 0,
  @SerializedName("NProd") var nProd: String = "",
  @SerializedName("Quant") var quant: Double = 0.0,
  @SerializedName("VUn1") var vUn1: Double = 0.0,
  @SerializedName("VUn2") var vUn2: Double = 0.0,
  @SerializedName("VTot") var vTot: Double = 0.0
) {

  fun setValUn(valUn: Double) {
    vUn1 = valUn
    vUn2 = valUn
  }

  fun isValid(
      product: Product,
      cFil: Int,
      context: Context,
      user: User?,
      estoqueLocal: Double
  ): String? {
    try {
      val keyDAO = KeyDAO(context)
      val key135 = keyDAO.getChave(135)
      val key70 = keyDAO.getChave(70)
      val keyPermisDAO = KeyPermisDAO(context)
      val estoqueFisico =
        product.getEstoqueFisico(cFil, estoqueLocal)
      // Permissions are read for user code 0 when no user is given.
      val keyPermis = keyPermisDAO.getPermis(user?.cUsuario ?: 0)
      val key197 = keyDAO.getChave(197)
      return when {
        keyPermis == null -> "O usuário não tem as permissões necessárias do modulo venda"
        keyPermis.Permis34 && travaVminimo(key197, product) -> "O valor unitário do produto deve ser maior que seu valor mínimo, campo: ${key197.Dados}"
        vTot <= 0 -> "O valor do item deve ser maior que zero"
        // The lock message comes only when Dados starts with 1, estoqueFisico is at most 0, quant
        // is at least 0 and quant exceeds estoqueLocal; for example, Dados "1", estoqueFisico 0,
        // estoqueLocal 0 and quant 2 lock. Otherwise, with NEstoque false and key 70 Dados "0",
        // quant 7 against estoqueFisico 5 reports insufficient stock. An empty Dados throws here
        // and is caught below.
        !(key135.Dados[0] == '1' && estoqueFisico <= 0 && quant >= 0 && quant > estoqueLocal) -> {
          if (!product.NEstoque && key70.Dados == "0" &&
                quant > estoqueFisico
          ) {
            "Você não possui estoque suficiente."
          } else null
        }
        else -> {
          "Chave 135: A venda com estoque negativo está travada, entre em contato com o suporte"
        }
      }
    } catch (e: Exception) {
      // Exceptions from the DAOs or from indexing come back as the rejection text.
      return e.message ?: e.toString()
    }
  }

  fun travaEstoque(): Boolean {
    return false;
  }

  private fun travaVminimo(key197: KeySys, product: Product): Boolean {
    // Unrecognised Dados values skip the minimum price check.
    when (key197.Dados) {
      "VENDA" -> return vUn1 < product.Venda
      "VMINIMO" -> return vUn1 < product.VMinimo
      "VVISTA" -> return vUn1 < product.VVista
      else -> return false
    }
  }
}
