/*
 * Robolectric tests of the Room AppDatabase. They cover Venda sales saved, listed by status and
 * removed; Usuario rows parsed by Gson and inserted twice; and the Lixeira table, which keeps
 * sales as Gson JSON. They also check that getInstance moves sales out of the older SaleDAO
 * tables, and out of an app.db in external storage, into AppDatabase. Every test starts from
 * cleared database singletons. The sale helper builds a one-item, one-installment Venda whose
 * parts each total 200.0, matching VDoc.
 */
package com.velnevia.infrastructure

import android.app.Application
import android.arch.persistence.room.Room
import android.database.sqlite.SQLiteConstraintException
import android.os.Environment
import br.com.sollero.core.dao.FormaDAO
import br.com.sollero.core.dao.ProductDAO
import br.com.sollero.core.dao.SaleDAO
import br.com.sollero.core.dao.resetDatabaseSingletons
import br.com.sollero.core.model.Forma
import br.com.sollero.core.model.Product
import br.com.sollero.core.model.Sale
import br.com.sollero.core.model.SaleInstallment
import br.com.sollero.core.model.SaleItem
import br.com.sollero.core.model.VendaItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnevia.infrastructure.entities.Lixeira
import com.velnevia.infrastructure.entities.Usuario
import com.velnevia.infrastructure.entities.Venda
import com.velnevia.infrastructure.entities.VendaParcela
import com.velnevia.infrastructure.util.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RoomDaoTest {
    private val ctx get() = RuntimeEnvironment.getApplication()
    /**
     * A fixed instant, so the stored due date can be compared for equality after the round trip.
     */
    private val due = Date(1_710_000_000_000)

    @Before
    fun freshDatabases() = resetDatabaseSingletons()

    private fun sale(doc: String) = Venda(Doc = doc, CCliFor = 1234, NCliFor = "JOAO DA SILVA", VDoc = 200.0,
        Produtos = mutableListOf(VendaItem(cProd = 101, nProd = "PRODUTO X", quant = 2.0, vUn1 = 100.0, vUn2 = 100.0, vTot = 200.0)),
        Parcelas = mutableListOf(VendaParcela(DVenc = due, Valor = 200.0, Forma = "CARTEIRA")))

    @Test
    fun vendaSaveSendAndCancel() {
        val dao = AppDatabase.getInstance(ctx).vendaDAO()
        val venda = sale("MB1")
        dao.insert(venda)
        // saving the same sale again aborts, and SaleController then updates it
        assertTrue(runCatching { dao.insert(venda) }.exceptionOrNull() is SQLiteConstraintException)
        // The status "aguardando envio" is what lets allPending find the sale.
        venda.Status = "aguardando envio"
        dao.update(venda)

        val pending = dao.allPending().single()
        assertEquals("MB1", pending.Doc)
        assertEquals(101, pending.Produtos.single().cProd)
        assertEquals(listOf("CARTEIRA", due, 200.0), pending.Parcelas.single().let { listOf(it.Forma, it.DVenc, it.Valor) })
        // allStatus takes a status and a LIKE pattern, which here matches against the client name
        // JOAO DA SILVA; a bare % matches any name.
        assertEquals(listOf("MB1"), dao.allStatus("aguardando envio", "%SILVA%").map { it.Doc })
        assertTrue(dao.allStatus("aguardando envio", "%MARIA%").isEmpty())
        // No sale has the status "pedido pendente" at this point.
        assertTrue(dao.allStatus("pedido pendente", "%").isEmpty())

        // another open sale sees MB1's items until MB1 is finished
        dao.insert(sale("MB2"))
        assertEquals(listOf("MB1"), dao.allEditableStatus("MB2").map { it.Doc })
        venda.Status = "pedido finalizado"
        dao.update(venda)
        // Once MB1 has the status "pedido finalizado", it drops out of MB2's list.
        assertTrue(dao.allEditableStatus("MB2").isEmpty())

        dao.remove(venda)
        // remove is vararg and is handed a Venda that carries only Doc = MB2.
        dao.remove(*arrayOf(Venda(Doc = "MB2")))
        assertTrue(dao.allEditableStatus("").isEmpty())
    }

    @Test
    fun usuariosSyncedTwiceGiveTheirBranches() {
        val json = """[{"Id":1,"CUsuario":7,"NUsuario":"JOAO","Senha":"AB12","CCliFor":55,"CFil":1,"PodeVerEstoque":[],
            "PodeVerMov":[{"CModulo":12,"CUsuario":7,"CFill":3},{"CModulo":12,"CUsuario":7,"CFill":4}]},
            {"CUsuario":8,"NUsuario":"ANA","Senha":"X","CCliFor":0,"CFil":2,"PodeVerEstoque":[],"PodeVerMov":[]}]"""
        // Gson needs a TypeToken to keep List<Usuario>'s element type at runtime.
        val list = Gson().fromJson<List<Usuario>>(json, object : TypeToken<List<Usuario>>() {}.type)
        val dao = AppDatabase.getInstance(ctx).usuarioDAO()
        dao.insert(*list.toTypedArray())
        // Inserting the same two users a second time does not fail.
        dao.insert(*list.toTypedArray())
        // JOAO's filiais are the CFill values of his PodeVerMov rows, 3 and 4, not his CFil 1. ANA
        // has no rows and gets her CFil, 2.
        assertEquals(listOf(3, 4), dao.get(7).filiais)
        assertEquals(listOf(2), dao.get(8).filiais)
        // An unknown CUsuario gives null.
        assertNull(dao.get(9) as Usuario?)
    }

    @Test
    fun lixeiraKeepsTheRemovedSaleAsServerJson() {
        val db = AppDatabase.getInstance(ctx)
        // Passing id 0 lets the table assign ids, which come out as 1 and 2.
        db.lixeiraDAO().insert(Lixeira(0, "PENDING_SALE", Gson().toJson(sale("MB1"))))
        db.lixeiraDAO().insert(Lixeira(0, "PENDING_SALE", Gson().toJson(sale("MB2"))))
        // Reads raw rows through the database's query. generateSequence stops at the first null,
        // which comes after the last row.
        val rows = db.query("SELECT id, type, json FROM tbl_lixeira ORDER BY id", null).use { c ->
            generateSequence { if (c.moveToNext()) Triple(c.getLong(0), c.getString(1), c.getString(2)) else null }.toList()
        }
        assertEquals(listOf(1L, 2L), rows.map { it.first })
        assertTrue(rows[0].third.contains(""""Doc":"MB1","CCliFor":1234"""))
        // Each item is written with ID 0, then its code, name and quantity.
        assertTrue(rows[0].third.contains(""""Produtos":[{"ID":0,"CProd":101,"NProd":"PRODUTO X","Quant":2.0"""))
    }

    @Test
    fun getInstanceMovesLegacySalesOnce() {
        ProductDAO(ctx).updateTable(listOf(Product().apply { CProd = 101; NProd = "PRODUTO X" }))
        val carteira = Forma().apply { NForma = "CARTEIRA"; TVD = "AV" }
        FormaDAO(ctx).updateTable(listOf(carteira))
        // A sale stored through the older SaleDAO's offline table, with product 101 and form
        // CARTEIRA already synced.
        SaleDAO(ctx).insertOffline(Sale().apply {
            doc = "MB00000000000001"; cCliFor = 1234; nCliFor = "JOAO"; cCoi = 1; cFil = 1; vDoc = 200.0; dEmis = "15/03/2024"
            produtos.add(SaleItem().apply { CProd = 101; Quant = 2.0; VUn1 = 100.0; VUn2 = 100.0; VTot = 200.0 })
            parcelas.add(SaleInstallment().apply { valor = 200.0; dVenc = due; forma = carteira })
        })

        val db = AppDatabase.getInstance(ctx)
        // getInstance has moved that sale into Venda with the status "pedido pendente".
        val moved = db.vendaDAO().allStatus("pedido pendente", "%").single()
        assertEquals(listOf("MB00000000000001", "JOAO", 200.0), listOf(moved.Doc, moved.NCliFor, moved.VDoc))
        // The SaleItem set no name, so PRODUTO X must come from product 101.
        assertEquals("PRODUTO X", moved.Produtos.single().nProd)
        assertEquals(listOf("CARTEIRA", 200.0), moved.Parcelas.single().let { listOf(it.Forma, it.Valor) })
        // The moved sale is no longer listed by SaleDAO.
        assertTrue(SaleDAO(ctx).loadSales().isEmpty())

        // sent: the server's doc replaces it, then SaleController closes the database
        db.vendaDAO().remove(moved)
        moved.Doc = "PD0001234"
        moved.Status = "pedido finalizado"
        db.vendaDAO().insert(moved)
        db.close()
        assertTrue(db.vendaDAO().allStatus("pedido pendente", "%").isEmpty())
    }

    @Test
    fun legacySaleThatFailsToMoveLeavesTheOthersMoved() {
        val carteira = Forma().apply { NForma = "CARTEIRA"; TVD = "AV" }
        fun legacy(doc: String) = Sale().apply {
            this.doc = doc; cCliFor = 1234; nCliFor = "JOAO"; cCoi = 1; cFil = 1; vDoc = 200.0; dEmis = "15/03/2024"
            produtos.add(SaleItem().apply { CProd = 101; Quant = 2.0; VUn1 = 100.0; VUn2 = 100.0; VTot = 200.0 })
            parcelas.add(SaleInstallment().apply { valor = 200.0; dVenc = due; forma = carteira })
        }
        ProductDAO(ctx).updateTable(listOf(Product().apply { CProd = 101; NProd = "PRODUTO X" }))
        FormaDAO(ctx).updateTable(listOf(carteira))
        // MB00000000000001 is already in Venda before the legacy copy is stored.
        AppDatabase.getInstance(ctx).vendaDAO().insert(sale("MB00000000000001"))
        assertTrue(ctx.getDatabasePath("app.db").exists())
        // Closing and clearing the singletons makes the next getInstance run the move again.
        AppDatabase.getInstance(ctx).close()
        resetDatabaseSingletons()
        SaleDAO(ctx).insertOffline(legacy("MB00000000000001"))
        SaleDAO(ctx).insertOffline(legacy("MB00000000000002"))

        val pending = AppDatabase.getInstance(ctx).vendaDAO().allStatus("pedido pendente", "%")
        // Both docs are pending: 01 from the earlier insert and 02 from the move.
        assertEquals(listOf("MB00000000000001", "MB00000000000002"), pending.map { it.Doc }.sorted())
        // Only 01, whose move met the existing row, stays behind in SaleDAO.
        assertEquals(listOf("MB00000000000001"), SaleDAO(ctx).loadSales().map { it.doc })
    }

    @Test
    fun anEarlierSharedDatabaseMovesInWithItsSales() {
        val shared = File(Environment.getExternalStorageDirectory(), "PartnerMobile/app.db")
        // A Room database built directly on the external app.db path, holding one sale.
        Room.databaseBuilder(ctx, AppDatabase::class.java, shared.path).allowMainThreadQueries().build().apply {
            vendaDAO().insert(sale("MB1"))
            close()
        }
        // getInstance finds MB1 pending, and the external file no longer exists.
        assertEquals(listOf("MB1"), AppDatabase.getInstance(ctx).vendaDAO().allStatus("pedido pendente", "%").map { it.Doc })
        assertFalse(shared.exists())
    }
}
