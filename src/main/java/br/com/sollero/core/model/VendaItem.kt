package br.com.sollero.core.model

import android.content.Context

import br.com.sollero.core.dao.KeyDAO
import br.com.sollero.core.dao.KeyPermisDAO

class VendaItem(
  var ID: Int = 0,
  var CProd: Int = 0,
  var NProd: String = "",
  var Quant: Double = 0.0,
  var VUn1: Double = 0.0,
  var VUn2: Double = 0.0,
  var VTot: Double = 0.0
) {

  fun setValUn(valUn: Double) {
    VUn1 = valUn
    VUn2 = valUn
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
      val keyPermis = keyPermisDAO.getPermis(user?.CUsuario ?: 0)
      val key197 = keyDAO.getChave(197)
      return when {
        keyPermis == null -> "O usuário não tem as permissões necessárias do modulo venda"
        keyPermis.Permis34 && travaVminimo(key197, product) -> "O valor unitário do produto deve ser maior que seu valor mínimo, campo: ${key197.Dados}"
        VTot <= 0 -> "O valor do item deve ser maior que zero"
        !(key135.Dados[0] == '1' && estoqueFisico <= 0 && Quant >= 0 && Quant > estoqueLocal) -> {
          if (!product.NEstoque && key70.Dados == "0" &&
                Quant > estoqueFisico
          ) {
            "Você não possui estoque suficiente."
          } else null
        }
        else -> {
          "Chave 135: A venda com estoque negativo está travada, entre em contato com o suporte"
        }
      }
    } catch (e: Exception) {
      return e.message
    }
  }

  fun travaEstoque(): Boolean {
    return false;
  }

  private fun travaVminimo(key197: KeySys, product: Product): Boolean {
    when (key197.Dados) {
      "VENDA" -> return VUn1 < product.Venda
      "VMINIMO" -> return VUn1 < product.VMinimo
      "VVISTA" -> return VUn1 < product.VVista
      else -> return false
    }
  }
}
