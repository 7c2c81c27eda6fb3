/*
 * Sale line item mapped to JSON, with checks on whether it may be added to a sale. isValid reads
 * system keys, stock and the user's permissions from DAOs and returns the first rejection message,
 * or null when the item passes; travaVminimo supplies its minimum price test.
 */
package br.com.sollero.core.model

import android.content.Context

import br.com.sollero.core.dao.KeyDAO
import br.com.sollero.core.dao.KeyPermisDAO
import br.com.sollero.core.dao.SaleDAO
import br.com.sollero.core.utilities.MemoryCache

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject

@JsonObject
class SaleItem {

  @JsonField
  var ID = 0

  @JsonField
  var CProd = 0

  @JsonField
  var NProd = ""

  @JsonField
  var VUn1 = 0.0

  @JsonField
  var VUn2 = 0.0

  @JsonField
  var Quant = 0.0

  @JsonField
  var VTot = 0.0

  /**
   * Keeps both unit prices equal; VTot is not recomputed here.
   */
  fun setValUn(valUn: Double) {
    VUn1 = valUn
    VUn2 = valUn
  }

  fun isValid(
      product: Product,
      context: Context,
      user: User?
  ): String? {
    try {
      val keyDAO = KeyDAO(context)
      val key135 = keyDAO.getChave(135)
      val checkStock = SaleDAO(context).checkStock(product.CProd)
      val keyPermisDAO = KeyPermisDAO(context)
      val estoqueFisico =
        product.getEstoqueFisico(MemoryCache.instance.sale.cFil, checkStock)
      // A null user looks up permissions for user code 0.
      val keyPermis = keyPermisDAO.getPermis(
          user?.cUsuario ?: 0
      )
      val key197 = keyDAO.getChave(197)
      // Branches are tried in order, so a missing permission record returns before Permis34 is
      // read.
      return when {
        keyPermis == null -> "O usuário não tem as permissões necessárias do modulo venda"
        keyPermis.Permis34 && travaVminimo(key197, product) -> "O valor unitário do produto deve ser maior que seu valor mínimo, campo: ${key197.Dados}"
        VTot <= 0 -> "O valor do item deve ser maior que zero"
        key135.Dados == "01" && estoqueFisico <= 0 -> {
          "135: A venda com estoque negativo está travada, entre em contato com o suporte"
        }
        else -> null
      }
    } catch (e: Exception) {
      // Any DAO or product failure is returned as the rejection text instead of being thrown.
      return e.message ?: e.toString()
    }
  }

  private fun travaVminimo(key197: KeySys, product: Product): Boolean {
    // Example: Dados VMINIMO, VMinimo 10.0 and VUn1 9.5 give true; an unrecognised Dados disables
    // the check.
    when (key197.Dados) {
      "VENDA" -> return VUn1 < product.Venda
      "VMINIMO" -> return VUn1 < product.VMinimo
      "VVISTA" -> return VUn1 < product.VVista
      else -> return false
    }
  }

  fun travaEstoque(): Boolean {
    return  false;
  }
}
