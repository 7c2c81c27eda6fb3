/*
 * Robolectric tests of the SQLite DAOs. Each test feeds JSON through LoganSquare into a DAO's
 * updateTable or updateSync, then reads the rows back through that DAO's own queries, usually on a
 * newly built DAO object. Before every test the cached database singletons are cleared, so each
 * test starts from an empty database in its own folders. The last two tests cover the main.db file
 * held in external storage, which is moved into the app's database path, and older tables that
 * gain their missing columns when a DAO is built.
 */
package br.com.sollero.core.dao

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import br.com.sollero.core.model.Branch
import br.com.sollero.core.model.Client
import br.com.sollero.core.model.Coi
import br.com.sollero.core.model.Forma
import br.com.sollero.core.model.KeyPermis
import br.com.sollero.core.model.KeySys
import br.com.sollero.core.model.Product
import br.com.sollero.core.model.Sale
import br.com.sollero.core.model.SaleDashboard
import br.com.sollero.core.model.SaleGoalDashboard
import br.com.sollero.core.model.User
import com.bluelinelabs.logansquare.LoganSquare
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
import java.text.SimpleDateFormat
import java.util.Date

/** Each table is filled from the JSON the server sends, parsed by LoganSquare as the sync handlers do, then read as the screens do. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncDaoTest {
    /**
     * This is a getter, so each access asks Robolectric for the running test's application rather
     * than keeping one from an earlier test.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()

    /**
     * Without this, the next DAO would reuse a helper opened on the previous test's folders.
     */
    @Before
    fun freshDatabases() = resetDatabaseSingletons()

    /**
     * Lets each test state only the JSON array and the model class.
     */
    private fun <T> list(json: String, type: Class<T>): List<T> = LoganSquare.parseList(json, type)

    @Test
    fun usersSyncThenOfflineLogin() {
        // The user row also carries its permission lists: PodeVerEstoque is empty and PodeVerMov
        // has one module-12 entry.
        UserDAO(ctx).updateTable(list("""[{"Id":1,"CUsuario":7,"NUsuario":"JOAO","Senha":"AB12","CCliFor":55,"CFil":1,
            "PodeVerEstoque":[],"PodeVerMov":[{"CModulo":12,"CUsuario":7,"CFill":1}]}]""", User::class.java))
        val dao = UserDAO(ctx)
        // authenticateUser needs name and password together. The wrong password and an unknown
        // name both give null, as the checks below show.
        val user = dao.authenticateUser("JOAO", "AB12")!!
        assertEquals(7, user.cUsuario)
        assertEquals(55, user.cCliFor)
        assertNull(dao.authenticateUser("JOAO", "WRONG"))
        assertNull(dao.authenticateUser("MARIA", "AB12"))
    }

    @Test
    fun clientsFullThenIncrementalSync() {
        val dao = ClientDAO(ctx)
        // A full sync of two clients; ANA's row leaves most fields out.
        dao.updateTable(list("""[{"CCliFor":1234,"CUsuario":7,"Excluir":false,"Id":1,"NCliFor":"JOAO DA SILVA","Fant":"","Logradouro":"RUA A",
            "Numero":"10","Complemento":"","Bair":"CENTRO","Cid":"SAO PAULO","UF":"SP","CEP":"01310-100","Fone1":"","CpfCnpj":"12345678901",
            "IE":"","RG":"","Pessoa":"F","Email":"","Celu":"","CPais":1058,"NPais":"BRASIL","Parc":"30,60"},
            {"CCliFor":99,"NCliFor":"ANA","Cid":"RIO"}]""", Client::class.java))
        val joao = dao.get(1234)
        assertEquals("JOAO DA SILVA", joao.NCliFor)
        assertEquals("01310-100", joao.CEP)
        assertEquals("30,60", joao.Parc)
        // search matches on the city too: only JOAO's city contains PAULO, so the result is just
        // 1234.
        assertEquals(listOf(1234), dao.search("PAULO").map { it.CCliFor })

        // An incremental batch: Excluir true deletes 1234, 99 is overwritten with a new name, and
        // 5 is added.
        dao.updateSync(list("""[{"CCliFor":1234,"Excluir":true},{"CCliFor":99,"NCliFor":"ANA MARIA","Cid":"RIO"},
            {"CCliFor":5,"NCliFor":"NOVO"}]""", Client::class.java))
        // A client that is gone comes back as an object with CCliFor 0, not as null or an
        // exception.
        assertEquals(0, dao.get(1234).CCliFor)
        assertEquals("ANA MARIA", dao.get(99).NCliFor)
        // An empty search text returns all remaining clients, here ANA MARIA then NOVO.
        assertEquals(listOf("ANA MARIA", "NOVO"), dao.search("").map { it.NCliFor })
    }

    @Test
    fun productsFullThenIncrementalSync() {
        val dao = ProductDAO(ctx)
        dao.updateTable(list("""[{"AEspec":true,"CBarra":"7891234567890","CProd":101,"Excluir":false,"Fisico":5.0,"FisicoF2":2.5,
            "Local":"A1","Marca":"ACME","NEstoque":false,"NProd":"PRODUTO X","Obs":"","Original":"OX","Ref":"R1","Tipo":"P","Un":"UN",
            "VMinimo":80.0,"VVista":90.0,"Venda":100.0},{"CProd":102,"NProd":"PRODUTO Y","Venda":10.0}]""", Product::class.java))
        // single throws unless exactly one product matches, so PRODUTO Y must not match this text.
        val found = dao.search("PRODUTO X").single()
        assertEquals(101, found.CProd)
        assertTrue(found.AEspec)
        // Branch 2 reads FisicoF2, 2.5, not Fisico, which is 5.0.
        assertEquals(2.5, found.getEstoqueFisico(2), 0.0)
        // getProduct with a String finds a product by barcode and, as the next line shows, by its
        // code written as text.
        assertEquals(101, dao.getProduct("7891234567890").CProd)
        assertEquals(100.0, dao.getProduct("101").Venda, 0.0)

        // Deletes 101, reprices 102 from 10.0 to 12.0 and adds 103.
        dao.updateSync(list("""[{"CProd":101,"Excluir":true},{"CProd":102,"NProd":"PRODUTO Y","Venda":12.0},{"CProd":103,"NProd":"Z"}]""",
            Product::class.java))
        assertEquals(12.0, dao.getProduct(102).Venda, 0.0)
        assertEquals("Z", dao.getProduct(103).NProd)
        // a code that is gone throws, as the item screens expect
        assertTrue(runCatching { dao.getProduct(101) }.exceptionOrNull() is NoSuchElementException)
    }

    @Test
    fun keysAndPermissions() {
        KeyDAO(ctx).updateTable(list("""[{"Chave":135,"Dados":"1","Id":9,"Nome":"ESTOQUE"},{"Chave":197,"Dados":"VVISTA","Id":10,"Nome":"PRECO"}]""",
            KeySys::class.java))
        val keys = KeyDAO(ctx)
        assertEquals("VVISTA", keys.getChave(197).Dados)
        // Key 70 was never synced, yet getChave returns an object with empty Dados. isValidKey is
        // false for it and true for 197.
        assertEquals("", keys.getChave(70).Dados)
        assertTrue(keys.getChave(197).isValidKey())
        assertFalse(keys.getChave(70).isValidKey())

        // Two permission rows: user 7 in module 12 and user 8 in module 3.
        KeyPermisDAO(ctx).updateTable(list("""[{"CFil":1,"CModulo":12,"CUsuario":7,"ChkEdit":true,"Id":1,"Permis01":true,"Permis34":true},
            {"CFil":1,"CModulo":3,"CUsuario":8,"ChkEdit":false,"Id":2,"Permis34":true}]""", KeyPermis::class.java))
        val permis = KeyPermisDAO(ctx).getPermis(7)!!
        assertTrue(permis.Permis34 && permis.Permis01 && permis.ChkEdit)
        // Permis02 was not in the JSON, so it reads false.
        assertTrue(!permis.Permis02)
        // only the sales module (12) counts
        assertNull(KeyPermisDAO(ctx).getPermis(8))
    }

    @Test
    fun formasBranchesAndCois() {
        FormaDAO(ctx).updateTable(list("""[{"Dias":0,"Id":1,"NForma":"CARTEIRA","TVD":"AV"},{"Dias":30,"Id":2,"NForma":"BOLETO","TVD":"AP"}]""",
            Forma::class.java))
        // formas returns BOLETO before CARTEIRA, the reverse of the JSON order.
        assertEquals(listOf("BOLETO:AP:30", "CARTEIRA:AV:0"), FormaDAO(ctx).formas.map { "${it.NForma}:${it.TVD}:${it.Dias}" })

        FilialDAO(ctx).updateTable(list("""[{"CEmpr":1,"Id":1,"NEmpr":"MATRIZ"},{"CEmpr":2,"Id":2,"NEmpr":"LOJA"}]""", Branch::class.java))
        // Each branch prints as its CEmpr padded to three digits, a dash and its name, and LOJA
        // comes before MATRIZ.
        assertEquals(listOf("002 - LOJA", "001 - MATRIZ"), FilialDAO(ctx).filiais.map { it.toString() })
        assertEquals("MATRIZ", FilialDAO(ctx).getFilial(1)!!.nEmpr)

        // COIs merge: a later sync keeps the ones it does not name
        CoiDAO(ctx).updateTable(list("""[{"CCoi":1,"Fisico":true,"NCoi":"VENDA"}]""", Coi::class.java))
        CoiDAO(ctx).updateTable(list("""[{"CCoi":2,"Fisico":false,"NCoi":"BONIFICACAO"}]""", Coi::class.java))
        assertTrue(CoiDAO(ctx).getCoi(1)!!.fisico)
        // getCois lists BONIFICACAO before VENDA.
        assertEquals(listOf("BONIFICACAO", "VENDA"), CoiDAO(ctx).getCois().map { it.nCoi })
    }

    @Test
    fun dashboards() {
        AppDatabase.getInstance(ctx)
        // The current month in MM/yyyy form, so one row is for this month and the other for
        // 01/2000.
        val month = SimpleDateFormat("MM/yyyy").format(Date())
        SaleDashboardDAO(ctx).updateTable(list("""[{"Mes":"$month","Valor":1520.5},{"Mes":"01/2000","Valor":10.0}]""", SaleDashboard::class.java))
        // all returns both rows, in the order they were given.
        assertEquals(listOf(1520.5, 10.0), SaleDashboardDAO(ctx).all.map { it.valor })

        val goal = LoganSquare.parse("""{"Id":1,"Meta":50000.0,"ValorAtual":12500.0}""", SaleGoalDashboard::class.java)
        SaleGoalDashboardDAO(ctx).merge(goal.Meta, "Meta")
        SaleGoalDashboardDAO(ctx).merge(goal.ValorAtual, "MetaAtual")
        // A second merge under Meta replaces 50000.0 with 60000.0. MetaAtual keeps 12500.0, which
        // saleGoal reads back as ValorAtual.
        SaleGoalDashboardDAO(ctx).merge(60000.0, "Meta")
        val read = SaleGoalDashboardDAO(ctx).saleGoal
        assertEquals(60000.0, read.Meta, 0.0)
        assertEquals(12500.0, read.ValorAtual, 0.0)
    }

    @Test
    fun nullTextsFromTheServerReadAsEmpty() {
        val clients = list("""[{"CCliFor":7,"NCliFor":"ANA","Fant":null,"Logradouro":null,"Email":null,"NPais":null}]""", Client::class.java)
        ClientDAO(ctx).updateTable(clients)
        assertEquals("ANA", ClientDAO(ctx).get(7).NCliFor)
        // A null Email in the JSON reads back from the database as an empty string.
        assertEquals("", ClientDAO(ctx).get(7).Email)
        assertEquals("", list("""[{"CCoi":1,"NCoi":null}]""", Coi::class.java).single().nCoi)
        // NForma and TVD both null become empty strings, so the pair joins to a bare colon.
        assertEquals(":", list("""[{"Id":1,"NForma":null,"TVD":null}]""", Forma::class.java).map { "${it.NForma}:${it.TVD}" }.single())
        assertEquals("", list("""[{"CEmpr":1,"NEmpr":null}]""", Branch::class.java).single().nEmpr)
        assertEquals("", list("""[{"CUsuario":7,"NUsuario":null,"Senha":null}]""", User::class.java).single().senha)
        assertEquals("", list("""[{"Mes":null,"Valor":1.0}]""", SaleDashboard::class.java).single().mes)
        assertEquals("", list("""[{"Chave":135,"Nome":null,"Dados":null}]""", KeySys::class.java).single().Dados)
        assertEquals("", list("""[{"CProd":1,"NProd":"X","CBarra":null}]""", Product::class.java).single().CBarra)
        // A sale with null Parcelas and a product with a null NProd.
        val sale = LoganSquare.parse("""{"Doc":"PD1","NCliFor":null,"Parcelas":null,"Produtos":[{"CProd":1,"NProd":null}]}""", Sale::class.java)
        assertEquals(listOf(""), sale.produtos.map { it.NProd })
        // Null Parcelas parse as an empty list, and the next sale shows the same for null
        // Produtos.
        assertTrue(sale.parcelas.isEmpty())
        assertTrue(LoganSquare.parse("""{"Doc":"PD2","Produtos":null}""", Sale::class.java).produtos.isEmpty())
    }

    @Test
    fun theLocalDatabaseIsPrivateAndAnEarlierSharedOneMovesIn() {
        // Creates a main.db with one user row under external storage before any DAO runs.
        val shared = File(Environment.getExternalStorageDirectory(), "PartnerMobile/main.db")
        shared.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(shared, null).use {
            it.execSQL("CREATE TABLE Usuario (Id INTEGER PRIMARY KEY AUTOINCREMENT, CUsuario INTEGER, NUsuario TEXT, Senha TEXT, CCliFor INTEGER)")
            it.execSQL("INSERT INTO Usuario (CUsuario, NUsuario, Senha, CCliFor) VALUES (7, 'JOAO', 'AB12', 55)")
        }
        // The first UserDAO call finds that user. The checks that follow show the file now sits at
        // the app's database path and the external copy is gone.
        assertEquals(7, UserDAO(ctx).authenticateUser("JOAO", "AB12")!!.cUsuario)
        assertTrue(ctx.getDatabasePath("main.db").exists())
        assertFalse(shared.exists())
    }

    @Test
    fun olderTablesGetEachMissingColumn() {
        // Creates the older schemas, which lack some columns, directly on the DAO helper's
        // database before the DAOs are built.
        val db = BaseDAO.getInstance(ctx).writableDatabase
        db.execSQL("CREATE TABLE Venda (Doc TEXT PRIMARY KEY, DEmis TEXT)")
        db.execSQL("CREATE TABLE Venda_Offline (Doc TEXT PRIMARY KEY, DEmis TEXT)")
        db.execSQL("CREATE TABLE Cliente (Id INTEGER PRIMARY KEY AUTOINCREMENT, CCliFor INTEGER, NCliFor TEXT, Parc TEXT)")
        // Building SaleDAO and ClientDAO is what adds the missing columns; the objects themselves
        // are not kept.
        SaleDAO(ctx)
        ClientDAO(ctx)
        // Reads the column names from an empty LIMIT 0 result, so no rows are needed.
        fun columns(table: String) = db.rawQuery("SELECT * FROM $table LIMIT 0", null).use { it.columnNames.toList() }
        for (table in listOf("Venda", "Venda_Offline")) {
            assertTrue(columns(table).containsAll(listOf("Status", "Finalizado", "Excluido")))
        }
        assertTrue(columns("Cliente").contains("Fant"))
    }
}
