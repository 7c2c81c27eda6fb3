/*
 * Checks VendaItem.isValid against synced keys and permissions: it gives null when the item may
 * join the sale and a message otherwise. The keys set 135 to 1, 70 to 0 and 197 to VMINIMO, and
 * only user 7 holds Permis34 in module 12.
 */
package br.com.sollero.core.model

import android.app.Application
import br.com.sollero.core.dao.KeyDAO
import br.com.sollero.core.dao.KeyPermisDAO
import br.com.sollero.core.dao.resetDatabaseSingletons
import com.bluelinelabs.logansquare.LoganSquare
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The checks an item passes before it joins a sale, on the synced keys and permissions. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VendaItemRulesTest {
    @Test
    fun itemChecks() {
        resetDatabaseSingletons()
        val ctx = RuntimeEnvironment.getApplication()
        KeyDAO(ctx).updateTable(LoganSquare.parseList("""[{"Chave":135,"Dados":"1"},{"Chave":70,"Dados":"0"},{"Chave":197,"Dados":"VMINIMO"}]""",
            KeySys::class.java))
        KeyPermisDAO(ctx).updateTable(LoganSquare.parseList("""[{"CModulo":12,"CUsuario":7,"Permis34":true}]""", KeyPermis::class.java))
        val seller = User().apply { cUsuario = 7 }
        val product = Product().apply { CProd = 101; Fisico = 5.0; VMinimo = 80.0 }
        // Builds an item with vTot = quant × price and validates it for branch 1 with the reserved
        // quantity.
        fun check(quant: Double, price: Double, user: User? = seller, p: Product = product, reserved: Double = 0.0) =
            VendaItem(cProd = 101, quant = quant, vUn1 = price, vUn2 = price, vTot = quant * price).isValid(p, 1, ctx, user, reserved)

        assertEquals(null, check(2.0, 100.0))
        assertEquals("O usuário não tem as permissões necessárias do modulo venda", check(2.0, 100.0, User()))
        // 70 is below VMinimo 80, and key 197 supplies the field name in the message.
        assertEquals("O valor unitário do produto deve ser maior que seu valor mínimo, campo: VMINIMO", check(2.0, 70.0))
        assertEquals("O valor do item deve ser maior que zero", check(0.0, 100.0))
        // Stock is 5: 6 units fail, and 1 unit also fails when 5 are already reserved.
        assertEquals("Você não possui estoque suficiente.", check(6.0, 100.0))
        assertEquals("Você não possui estoque suficiente.", check(1.0, 100.0, reserved = 5.0))
        // A product without Fisico set fails with key 135's message rather than the plain stock
        // message.
        assertEquals("Chave 135: A venda com estoque negativo está travada, entre em contato com o suporte",
            check(1.0, 100.0, p = Product().apply { VMinimo = 80.0 }))
        // With NEstoque true, 9 units pass although only 5 are in stock.
        assertEquals(null, check(9.0, 100.0, p = Product().apply { Fisico = 5.0; NEstoque = true }))
    }
}
