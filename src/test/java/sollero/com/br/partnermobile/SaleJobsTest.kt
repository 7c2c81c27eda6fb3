/*
 * Robolectric tests that drive the sales list and the sale screens (details, items and payment
 * pages) through their views, then check the results in the SaleController singleton, the Room
 * database and a local CompanyServer. Each test starts from seed(), which runs the app's
 * SyncController against the server on port 9090 and waits until products, payment forms,
 * permissions, branches and cois are stored. It then logs JOAO in, writes a valid key and opens a
 * new sale. Helpers lay lists out at a fixed size so that row holders exist, and click views and
 * then idle the main Looper so that posted work runs. They also read the visible text of a view
 * tree. Hawk storage, the database and the sale singleton are shared by the app and the test, so
 * assertions can read them directly.
 */
package sollero.com.br.partnermobile

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.widget.EditText
import br.com.sollero.core.dao.ClientDAO
import br.com.sollero.core.model.VendaItem
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import sollero.com.br.partnermobile.adapters.InstallmentAdapter
import sollero.com.br.partnermobile.adapters.SaleAdapter
import sollero.com.br.partnermobile.adapters.SaleItemAdapter
import sollero.com.br.partnermobile.views.sale.DetailsFragment
import sollero.com.br.partnermobile.views.sale.ItemsFragment
import sollero.com.br.partnermobile.views.sale.PaymentFragment
import sollero.com.br.partnermobile.views.sale.SaleActivity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.sollero.core.dao.CoiDAO
import br.com.sollero.core.dao.FilialDAO
import br.com.sollero.core.dao.FormaDAO
import br.com.sollero.core.dao.KeyPermisDAO
import br.com.sollero.core.dao.ProductDAO
import br.com.sollero.core.dao.UserDAO
import br.com.sollero.core.dao.resetDatabaseSingletons
import com.orhanobut.hawk.Hawk
import com.velnevia.infrastructure.entities.Venda
import com.velnevia.infrastructure.util.AppDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import server.CompanyServer
import sollero.com.br.partnermobile.services.SynchronizationService
import sollero.com.br.partnermobile.utilities.HashFactory
import sollero.com.br.partnermobile.utilities.SaleController
import sollero.com.br.partnermobile.utilities.SyncController
import sollero.com.br.partnermobile.utilities.currentUser
import sollero.com.br.partnermobile.views.home.MainActivity
import sollero.com.br.partnermobile.views.home.SalesFragment
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date

/** The sales list and making a sale, against the company-server stand-in, seeded by the app's own first sync. */
@RunWith(RobolectricTestRunner::class)
class SaleJobsTest {
    private val ctx get() = RuntimeEnvironment.getApplication()
    /**
     * Assigned in seed() before every test and stopped in stop().
     */
    private lateinit var server: CompanyServer

    /**
     * Polls done() while the main Looper's clock advances 50 ms per round and the real thread
     * sleeps 20 ms, so work on other threads can finish. The test fails with the given label after
     * 10 s of wall-clock time. The last idle() runs whatever the final round posted.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** First sync and JOAO's login and activation, as the setup wizard leaves them. */
    @Before
    fun seed() {
        // Called before any DAO is built in this test.
        resetDatabaseSingletons()
        server = CompanyServer().apply { start() }
        // Kept in Hawk for app code that reads the address from there; the SyncController below is
        // given its base URL directly.
        Hawk.put("server_address", "127.0.0.1")
        val sync = SyncController("http://127.0.0.1:9090/v1/", ctx)
        sync.firstSync()
        // Seeding is finished when there are 4 products, 3 payment forms and the key permissions
        // of user 7, which is JOAO's code as the save test later checks.
        idleUntil("first sync") { ProductDAO(ctx).search("%").size == 4 && FormaDAO(ctx).formas.size == 3 && KeyPermisDAO(ctx).getPermis(7) != null }
        // The password is hashed the way the DAO compares it; a failed login gives null and the !!
        // fails the test here.
        val user = UserDAO(ctx).authenticateUser("JOAO", HashFactory.instance.encodePassword("1234"))!!
        // With a user, this sync fetches the 2 branches and 2 cois that the next wait looks for.
        sync.syncMisc(user)
        idleUntil("branches and cois") { FilialDAO(ctx).filiais.size == 2 && CoiDAO(ctx).getCois().size == 2 }
        // The device id is written asynchronously, and the key below is built from it.
        idleUntil("device id") { Hawk.get<String>("deviceUuid") != null }
        Hawk.put("setup_finished", true)
        Hawk.put("currentUser", user)
        // The key is the last 4 characters of the device id followed by a date 30 days ahead in
        // ddMMyy. 30L keeps the product a Long: 30 * 86400000 = 2,592,000,000, which would
        // overflow Int.
        Hawk.put("validKey", Hawk.get<String>("deviceUuid").takeLast(4) + SimpleDateFormat("ddMMyy").format(Date(System.currentTimeMillis() + 30L * 86400000)))
        // Every test begins with an empty sale in the controller singleton.
        SaleController.instance.newSale()
    }

    @After
    fun stop() {
        server.stop()
        // saleItems sets this static scanner value, and it would otherwise carry over into later
        // tests.
        MaterialBarcodeScanner.camera = null
    }

    /**
     * Depth first: an invisible view hides its whole subtree. EditTexts are TextViews, so typed
     * input is included.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Every stored sale gets VDoc 10.0; only the doc, status and client vary.
     */
    private fun storeSale(doc: String, status: String, client: Int, name: String) =
        AppDatabase.getInstance(ctx).vendaDAO().insert(Venda(Doc = doc, Status = status, CCliFor = client, NCliFor = name, VDoc = 10.0))

    /**
     * single() fails unless exactly one sale has the status pedido pendente.
     */
    private fun stored() = AppDatabase.getInstance(ctx).vendaDAO().allStatus("pedido pendente", "%").single()

    /** A list laid out as on screen, and the holder of its row i. */
    private fun holder(list: RecyclerView, i: Int): RecyclerView.ViewHolder {
        // Robolectric does not lay views out by itself. Measuring at 1000x8000 and laying out
        // binds enough rows, and findViewHolderForAdapterPosition returns null for rows that are
        // not laid out, hence the !!.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 8000)
        return list.findViewHolderForAdapterPosition(i)!!
    }

    private fun tapRow(list: RecyclerView, i: Int) {
        holder(list, i).itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The decor view of the newest dialog, searched for ids by the View helpers below.
     */
    private fun latestDialogView() = ShadowDialog.getLatestDialog().window!!.decorView

    /**
     * Sets the text without idling; the click helper that follows does the idling.
     */
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun View.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types [filter] in a search dialog, searches, and waits for the results in list [listId]. */
    private fun search(dialog: View, filter: String, listId: Int): RecyclerView {
        dialog.type(R.id.search_input, filter)
        dialog.click(R.id.btn_search)
        val list = dialog.findViewById<RecyclerView>(listId)
        // Results may arrive after the click, so this waits until the list has at least one row.
        idleUntil("search results") { (list.adapter?.itemCount ?: 0) > 0 }
        return list
    }

    /** Picks from one of the details page's search pickers: types, searches, taps the row named [name]. */
    private fun pick(page: View, opener: Int, filter: String, name: String) {
        page.click(opener)
        val list = search(latestDialogView(), filter, R.id.rview_search)
        // The first result must show the expected name before it is tapped, so a search that
        // returns something else fails here.
        assertTrue(texts(holder(list, 0).itemView).joinToString().contains(name))
        tapRow(list, 0)
    }

    /**
     * setup() takes the activity through create, start and resume; visible() attaches its window
     * so that clicks and layout work.
     */
    private fun saleActivity() = Robolectric.buildActivity(SaleActivity::class.java).setup().visible().get()

    /**
     * Switching the pager creates that page's fragment. Index 0, 1 and 2 map to the details, items
     * and payment fragments in that order, and first throws if none is found.
     */
    private fun page(activity: SaleActivity, index: Int): View {
        activity.findViewById<ViewPager>(R.id.sale_view_pager).currentItem = index
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.first { it.javaClass == listOf(DetailsFragment::class.java, ItemsFragment::class.java, PaymentFragment::class.java)[index] }.view!!
    }

    /** Adds a product from the items page: searches [filter], taps the first result, enters quantity and price, confirms. */
    private fun addProduct(items: View, filter: String, quantity: String, price: String? = null): View {
        items.click(R.id.fab_add)
        val dialog = latestDialogView()
        tapRow(search(dialog, filter, R.id.rview_itens), 0)
        dialog.type(R.id.quantity_input, quantity)
        // With no price given, the dialog keeps the product's own price.
        price?.let { dialog.type(R.id.price_input, it) }
        dialog.click(R.id.btnConfirm)
        // Returned so callers can read the dialog's fields after it has closed.
        return dialog
    }

    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Searches the whole window, not only the given view.
     */
    private fun shown(view: View, text: String) = texts(view.rootView).contains(text)

    /**
     * Formatted with the JVM's default locale, the same formatter the expected screen strings are
     * compared with.
     */
    private fun money(value: Double) = NumberFormat.getCurrencyInstance().format(value)

    /**
     * Today plus the given number of days, in the dd/MM/yyyy form that the installment rows show.
     */
    private fun day(days: Int) = SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }.time)

    /** The installments page's rows as form, due date and value. */
    private fun installments(payment: View): List<String> {
        val list = payment.findViewById<RecyclerView>(R.id.rview_installments)
        // Each row is bound through holder() and read as "form due-date value"; the cast fails if
        // the adapter returns another holder type.
        return (0 until list.adapter!!.itemCount).map { i ->
            (holder(list, i) as InstallmentAdapter.InstallmentViewHolder).let { "${it.forma.text} ${it.dataVencimento.text} ${it.valor.text}" }
        }
    }

    @Test
    fun salesList() {
        // Four sales with four statuses; both MB docs belong to client 1234.
        storeSale("MB0000000001AA", "pedido pendente", 1234, "JOSE DA SILVA")
        storeSale("PD0000002", "falha no pedido", 1235, "MERCADO BOM PRECO LTDA")
        storeSale("MB0000000003CC", "aguardando envio", 1234, "JOSE DA SILVA")
        storeSale("PD0000004", "pedido finalizado", 1236, "ANA SOUZA")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.onNavigationItemSelected(RoboMenuItem(R.id.nav_sales))
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = main.supportFragmentManager.findFragmentById(R.id.content_main) as SalesFragment
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.rview_sales)
        val adapter = list.adapter as SaleAdapter
        // For each row: status text, doc text and the status colour.
        val colour = { i: Int ->
            val row = holder(list, i) as SaleAdapter.SaleViewHolder
            Triple(row.status.text.toString(), row.doc.text.toString(), row.status.currentTextColor)
        }
        // Each status has its own colour. The doc column shows only the first 9 characters, so
        // "MB0000000001AA" shows as "MB0000000" while "PD0000002" fits whole.
        assertEquals(listOf(Triple("pedido pendente", "MB0000000", ContextCompat.getColor(ctx, R.color.material_blue_grey_800)),
            Triple("falha no pedido", "PD0000002", ContextCompat.getColor(ctx, R.color.red_500)),
            Triple("aguardando envio", "MB0000000", ContextCompat.getColor(ctx, R.color.orange_500)),
            Triple("pedido finalizado", "PD0000004", ContextCompat.getColor(ctx, R.color.green_500))), (0 until 4).map(colour))

        // A search for JOSE keeps only the two sales of client 1234, in their stored order.
        shadowOf(main).clickMenuItem(R.id.action_search)
        latestDialogView().type(R.id.search_input, "JOSE")
        latestDialogView().click(R.id.btn_search)
        assertEquals(listOf("MB0000000001AA", "MB0000000003CC"), (0 until adapter.itemCount).map { adapter.getItem(it).Doc })

        // Reloads the full list so that row 1 is PD0000002 again before the tap.
        fragment.loadItens()
        // a tap opens the sale; the button, a new one
        holder(list, 1).itemView.performClick()
        // nextStartedActivity removes the intent it returns, so the second check below sees the
        // new-sale start, not this one.
        assertEquals(SaleActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals("PD0000002", SaleController.instance.getSale().Doc)
        fragment.view!!.click(R.id.fab_add)
        assertEquals(SaleActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The new sale gets an MB doc and no products.
        assertTrue(SaleController.instance.getSale().Doc.startsWith("MB") && SaleController.instance.getSale().Produtos.isEmpty())
        // Row 3 is swiped before row 0, so the first swipe cannot move the row that the second one
        // targets.
        swipe(list, 3)
        swipe(list, 0)
        val dao = AppDatabase.getInstance(ctx)
        // Expected result: the finished sale stays in both the list and the database, while the
        // pending sale is deleted and one row of type PENDING_SALE whose json holds its doc
        // appears in tbl_lixeira.
        assertEquals(listOf("PD0000002", "MB0000000003CC", "PD0000004"), (0 until adapter.itemCount).map { adapter.getItem(it).Doc })
        assertTrue(dao.vendaDAO().allStatus("pedido pendente", "%").isEmpty())
        assertEquals(1, dao.vendaDAO().allStatus("pedido finalizado", "%").size)
        // Reads every tbl_lixeira row as its type paired with whether its json contains the
        // deleted doc.
        assertEquals(listOf("PENDING_SALE" to true), dao.query("SELECT type, json FROM tbl_lixeira", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) to c.getString(1).contains("MB0000000001AA") else null }.toList() })

        // The sync menu item only starts SynchronizationService with the PENDING_SALES module; the
        // test builds and runs the service itself from that intent.
        shadowOf(main).clickMenuItem(R.id.action_sync)
        val started = shadowOf(main).nextStartedService
        assertEquals("PENDING_SALES", started.getStringExtra("SYNC_MODULE"))
        Robolectric.buildService(SynchronizationService::class.java, started).create().startCommand(0, 1)
        // Waits until no sale is left to send.
        idleUntil("pending sale sent") { dao.vendaDAO().allPending().isEmpty() }
        // Only the "aguardando envio" sale reaches the server, under its MB doc.
        assertEquals("MB0000000003CC", server.sales.single()["DocMobile"].asString)
        idleUntil("list reloaded") { adapter.itemCount == 3 && list.visibility == View.VISIBLE }
        // After the reload, the sent sale is listed as PD0000001 and MB0000000003CC is no longer
        // listed.
        assertEquals(listOf("PD0000002", "PD0000004", "PD0000001"), (0 until 3).map { adapter.getItem(it).Doc })
    }

    @Test
    fun saleDetails() {
        val activity = saleActivity()
        val details = page(activity, 0)
        // The three pickers fill in the client, the coi and the branch from search dialogs.
        pick(details, R.id.layout_select_client, "JOSE", "JOSE DA SILVA")
        pick(details, R.id.layout_select_coi, "BONI", "BONIFICACAO")
        pick(details, R.id.layout_select_filial, "CENTRO", "FILIAL CENTRO")
        details.type(R.id.obs, "Entregar pela manhã")
        // The edited name replaces the picked client's name, but the client code stays 1234.
        details.click(R.id.btn_edit_name)
        latestDialogView().type(R.id.text_value, "JOSE DA SILVA JR")
        latestDialogView().click(R.id.btnConfirm)
        assertEquals(listOf("JOSE DA SILVA JR", "BONIFICACAO", "FILIAL CENTRO", "Entregar pela manhã"),
            listOf(R.id.client, R.id.coi, R.id.filial, R.id.obs).map { details.findViewById<TextView>(it).text.toString() })
        with(stored()) {
            // The picks are saved to the stored sale right away, with codes 1234, 2 and 2. Cid is
            // never typed; it comes from the picks.
            assertEquals(listOf(1234, 2, 2), listOf(CCliFor, CCoi, CFil))
            assertEquals(listOf("JOSE DA SILVA JR", "Entregar pela manhã", "SAO PAULO"), listOf(NCliFor, Obs, Cid))
        }
    }

    @Test
    fun refusedSaleShowsTheServerMessage() {
        // The sale is set before the activity opens, so the details page reads this failed sale
        // and its message.
        SaleController.instance.setSale(Venda(Doc = "MB00000000000009", Status = "falha no pedido", CCliFor = 1234, NCliFor = "JOSE DA SILVA",
            Mensagem = "Cliente com limite de crédito excedido"))
        val details = page(saleActivity(), 0)
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.card_status).visibility)
        assertEquals("Cliente com limite de crédito excedido", details.findViewById<TextView>(R.id.status_message).text.toString())
    }

    @Test
    fun saleItems() {
        val activity = saleActivity()
        val items = page(activity, 1)
        // Coffee, 2 units at 18.00.
        val dialog = addProduct(items, "CAFE", "2", "18.00")
        // A valid item closes the product dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // the overview the dialog showed before the confirm
        assertEquals("CAFE TORRADO 500G", dialog.findViewById<EditText>(R.id.title).text.toString())
        assertEquals("Estoque: 120.0", dialog.findViewById<TextView>(R.id.quantity_available).text.toString())
        assertTrue(dialog.findViewById<TextView>(R.id.min_value).text.toString() == "Valor mínimo: ${money(16.5)}")

        // The barcode the scanner reports when a scan runs.
        MaterialBarcodeScanner.camera = "7891000200209"
        items.click(R.id.fab_add)
        // Camera permission is granted first, so the scan button can go on to the scanner.
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA)
        latestDialogView().click(R.id.btn_scan)
        // If the scan started an activity, the test builds and runs it, since Robolectric starts
        // none; ?. covers the case where no activity was started.
        shadowOf(activity).nextStartedActivity?.let { Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup() }
        // The scanned code is looked up asynchronously; the wait ends when the open dialog's title
        // shows the product.
        idleUntil("scanned product") { ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.title)?.text.toString() == "ACUCAR REFINADO 1KG" }
        latestDialogView().type(R.id.quantity_input, "10")
        latestDialogView().click(R.id.btnConfirm)

        val sale = SaleController.instance.getSale()
        // 2 x 18.00 = 36.0 for product 101 and 10 units = 54.9 for product 102. Line totals are
        // rounded to cents to remove floating error, and 36.0 + 54.9 = 90.9.
        assertEquals(listOf(101 to 36.0, 102 to 54.9), sale.Produtos.map { it.cProd to Math.round(it.vTot * 100) / 100.0 })
        assertEquals(90.9, sale.VDoc, 0.001)

        // the item list: edit the coffee to 3, remove the sugar
        val list = items.findViewById<RecyclerView>(R.id.rview_sale_itens)
        (holder(list, 0) as SaleItemAdapter.SaleItemViewHolder).item.performClick()
        // Tapping the first item's view opened its edit dialog; 3 units at 18.00 make 54.0.
        latestDialogView().type(R.id.quantity_input, "3")
        latestDialogView().click(R.id.btnConfirm)
        (holder(list, sale.Produtos.indexOfFirst { it.cProd == 102 }) as SaleItemAdapter.SaleItemViewHolder).btnDelete.performClick()
        // The delete button targets product 102 by its index, and the alert's positive button
        // confirms the removal.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(101 to 54.0), sale.Produtos.map { it.cProd to it.vTot })

        // discount 4 and surcharge 1 on 54.00
        items.click(R.id.dialogDescAcresc)
        latestDialogView().type(R.id.input_desconto, "4")
        latestDialogView().type(R.id.input_acrescimo, "1")
        latestDialogView().click(R.id.btnConfirmValues)
        assertEquals(51.0, stored().VDoc, 0.001)
        assertTrue(items.findViewById<TextView>(R.id.text_total_items).text.toString() == money(54.0))
    }

    @Test
    fun payment() {
        val activity = saleActivity()
        pick(page(activity, 0), R.id.layout_select_client, "JOSE", "JOSE DA SILVA")
        // 3 coffees at the default price make 56.70, which client 1234's terms split into two rows
        // at 30 and 60 days.
        addProduct(page(activity, 1), "CAFE", "3")
        val payment = page(activity, 2)
        assertEquals(listOf("CARTEIRA ${day(30)} ${money(28.35)}", "CARTEIRA ${day(60)} ${money(28.35)}"), installments(payment))
        shadowOf(activity).clickMenuItem(R.id.action_round_installment)
        // Rounding makes the first installment a whole 28.0, and the last takes the rest: 56.7 -
        // 28.0 = 28.7.
        assertEquals(listOf("CARTEIRA ${day(30)} ${money(28.0)}", "CARTEIRA ${day(60)} ${money(28.7)}"), installments(payment))
        shadowOf(activity).clickMenuItem(R.id.action_clean_installment)
        assertEquals(emptyList<String>(), installments(payment))
        payment.click(R.id.layout_select_forma)
        // The position of BOLETO in the DAO's list is used as the row to click in the form
        // chooser, so both lists must be in the same order.
        val boleto = FormaDAO(ctx).formas.indexOfFirst { it.NForma == "BOLETO" }
        alert().listView.performItemClick(null, boleto, boleto.toLong())
        shadowOf(Looper.getMainLooper()).idle()
        payment.click(R.id.btn_add_installment)
        // With nothing left in installments, adding one creates a single row for the whole 56.7.
        assertEquals(listOf("BOLETO ${day(28)} ${money(56.7)}"), installments(payment))
        assertEquals("BOLETO", stored().Parcelas.single().Forma)
        // Tapping the row asks for confirmation; the positive button removes it from the screen
        // and from the stored sale.
        tapRow(payment.findViewById(R.id.rview_installments), 0)
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), installments(payment))
        assertTrue(stored().Parcelas.isEmpty())
    }

    @Test
    fun save() {
        val activity = saleActivity()
        // Clicks save and returns the newest toast text, which reports either the first rule that
        // failed or success.
        val save = {
            shadowOf(activity).clickMenuItem(R.id.action_save)
            ShadowToast.getTextOfLatestToast()
        }
        // The client is checked before the items.
        assertEquals("Selecione um cliente para finalizar a venda", save())
        pick(page(activity, 0), R.id.layout_select_client, "JOSE", "JOSE DA SILVA")
        assertEquals("Você precisa adicionar itens na venda para finalizá-la", save())
        addProduct(page(activity, 1), "CAFE", "3")
        val payment = page(activity, 2)
        // Deleting the second installment leaves 28.35 against a 56.70 sale, so saving is refused
        // and the activity stays open.
        tapRow(payment.findViewById(R.id.rview_installments), 1)
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Valor total do parcelamento está diferente do valor da venda", save())
        assertFalse(activity.isFinishing)
        // Adding an installment again covers the remaining value, and saving then finishes the
        // activity.
        payment.click(R.id.btn_add_installment)
        assertEquals("A venda foi salva com sucesso!", save())
        assertTrue(activity.isFinishing)
        with(AppDatabase.getInstance(ctx).vendaDAO().allPending().single()) {
            // The saved sale has JOAO's codes 55 and 7, and its installments add up to the full
            // total.
            assertEquals(listOf(55, 7), listOf(CVend, CUsuario))
            assertEquals(56.7, Parcelas.sumByDouble { it.Valor }, 0.001)
        }
    }

    /** VendaItem.isValid with the synced keys (135 "00", 70 "0", 197 "VMINIMO") and key permissions. */
    @Test
    fun itemValidationRules() {
        val products = ProductDAO(ctx)
        // Products 101, 104 and 103: coffee, flask and filter.
        val coffee = products.getProduct(101)
        val flask = products.getProduct(104)
        val filter = products.getProduct(103)
        val users = UserDAO(ctx)
        // joao is the user seed() put in Hawk; maria is authenticated here but never stored.
        val joao = currentUser()
        val maria = users.authenticateUser("MARIA", HashFactory.instance.encodePassword("1234"))
        // vTot comes from the product's getTotal for the quantity and price, and then the unit
        // price is set.
        fun item(p: br.com.sollero.core.model.Product, q: Double, price: Double) =
            VendaItem(cProd = p.CProd, quant = q, vTot = p.getTotal(q, price)).apply { setValUn(price) }
        // minimum price: only a user with Permis34 is held to it
        assertNull(item(coffee, 1.0, 16.0).isValid(coffee, 1, ctx, joao, 0.0))
        // Maria is held to VMINIMO: 16.0 is refused and 16.5 passes, while JOAO passes at 16.0.
        assertEquals("O valor unitário do produto deve ser maior que seu valor mínimo, campo: VMINIMO", item(coffee, 1.0, 16.0).isValid(coffee, 1, ctx, maria, 0.0))
        assertNull(item(coffee, 1.0, 16.5).isValid(coffee, 1, ctx, maria, 0.0))
        // no key permissions for module 12
        assertEquals("O usuário não tem as permissões necessárias do modulo venda", item(coffee, 1.0, 18.9).isValid(coffee, 1, ctx, null, 0.0))
        // A zero price is refused even for a user with permissions.
        assertEquals("O valor do item deve ser maior que zero", item(coffee, 1.0, 0.0).isValid(coffee, 1, ctx, joao, 0.0))
        // stock of the sale's branch, less what other local sales hold
        assertNull(item(flask, 5.0, 59.9).isValid(flask, 1, ctx, joao, 0.0))
        assertEquals("Você não possui estoque suficiente.", item(flask, 5.0, 59.9).isValid(flask, 1, ctx, joao, 1.0))
        // 31 coffees exceed the stock counted for branch 2.
        assertEquals("Você não possui estoque suficiente.", item(coffee, 31.0, 18.9).isValid(coffee, 2, ctx, joao, 0.0))
        // a product sold without stock control
        assertNull(item(filter, 3.0, 4.2).isValid(filter, 1, ctx, joao, 0.0))
    }

    /** The refused item keeps the product dialog open with the reason. */
    @Test
    fun refusedItemShowsWhy() {
        val items = page(saleActivity(), 1)
        // Searches by the code 104 and asks for 6 units, one more than the 5 that fit.
        val dialog = addProduct(items, "104", "6")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(shown(dialog, "Você não possui estoque suficiente."))
        assertTrue(SaleController.instance.getSale().Produtos.isEmpty())
    }

    /** Installments split the total over the client's days, the last taking the remainder; no days, no installments. */
    @Test
    fun installmentRules() {
        val sc = SaleController.instance
        val clients = ClientDAO(ctx)
        // The empty lambda is the callback that addItem takes; the sale total is 100.01.
        sc.addItem(VendaItem(cProd = 101, quant = 1.0, vTot = 100.01)) {}
        sc.selectClient(clients.get(1234))
        // Client 1234's days make two installments: 100.01 splits as 50.01 and then 50.0, with the
        // extra cent on the first. Nothing remains unassigned.
        assertEquals(listOf(50.01, 50.0), sc.getSale().Parcelas.map { Math.round(it.Valor * 100) / 100.0 })
        assertEquals(0.0, sc.getRemainingValue(), 0.0)
        // A 0.01 discount makes the total 100.00, and the installments are recomputed to 50.0
        // each.
        sc.setDescAcresc(0.01, 0.0)
        assertEquals(listOf(50.0, 50.0), sc.getSale().Parcelas.map { it.Valor })
        // Client 1235 has no days, so the installments are cleared and all 100.0 remains.
        sc.selectClient(clients.get(1235))
        assertTrue(sc.getSale().Parcelas.isEmpty())
        assertEquals(100.0, sc.getRemainingValue(), 0.0)
        // a new sale starts without the last client's days
        sc.selectClient(clients.get(1234))
        // The new sale is started while client 1234 is selected; its first item must still get no
        // installments.
        sc.newSale()
        sc.addItem(VendaItem(cProd = 101, quant = 1.0, vTot = 10.0)) {}
        assertTrue(sc.getSale().Parcelas.isEmpty())
    }

    /** The discount and surcharge dialog: amounts, or percentages turned into amounts; the total keeps the subtotal. */
    @Test
    fun discountAndSurcharge() {
        val items = page(saleActivity(), 1)
        // 2 x 27 = 54.
        addProduct(items, "CAFE", "2", "27")
        items.click(R.id.dialogDescAcresc)
        val dialog = latestDialogView()
        dialog.type(R.id.input_desconto, "10")
        dialog.type(R.id.input_acrescimo, "5")
        // The percentage button turns the typed values into amounts: 10% of 54 = 5.4 and 5% = 2.7.
        dialog.click(R.id.btnPercentual)
        assertEquals(listOf("5.4", "2.7"), listOf(R.id.input_desconto, R.id.input_acrescimo).map { dialog.findViewById<EditText>(it).text.toString() })
        dialog.click(R.id.btnConfirmValues)
        // 54 - 5.4 + 2.7 = 51.3, both stored and in the controller.
        assertEquals(51.3, stored().VDoc, 0.001)
        assertEquals(51.3, SaleController.instance.getTotal(), 0.001)
    }

    /** KeySys 188 "1": a product already in the sale opens its line to be edited, after a notice. */
    @Test
    fun repeatedProductJoinsItsLine() {
        val items = page(saleActivity(), 1)
        // The coffee line already holds 2 units when the same product is picked again.
        addProduct(items, "CAFE", "2")
        items.click(R.id.fab_add)
        val dialog = latestDialogView()
        tapRow(search(dialog, "CAFE", R.id.rview_itens), 0)
        // Picking the same product shows the notice before anything else happens.
        assertTrue(texts(alert().window!!.decorView).contains("Esse produto já consta na lista de itens dessa venda e o mesmo será agregado ao item existente"))
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the notice, the dialog opens on the existing line's quantity, and the 5 typed next
        // replaces it rather than adding to it.
        assertEquals("2.0", dialog.findViewById<EditText>(R.id.quantity_input).text.toString())
        dialog.type(R.id.quantity_input, "5")
        dialog.click(R.id.btnConfirm)
        assertEquals(listOf(101 to 5.0), SaleController.instance.getSale().Produtos.map { it.cProd to it.quant })
        // The stored sale still has one line.
        assertEquals(1, stored().Produtos.size)
    }

    /** A finger's swipe across row i of a list. */
    private fun swipe(list: RecyclerView, i: Int) {
        val row = holder(list, i).itemView
        // Vertical middle of the row, kept fixed through the whole gesture.
        val y = row.top + row.height / 2f
        // Each event is sent to the list itself, with a down time of 0 and the current uptime as
        // its event time.
        val touch = { action: Int, x: Float -> MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0).also { list.dispatchTouchEvent(it) } }
        // The finger moves from x 10 to 910 in 45 steps of 20 px across the 1000 px width set by
        // holder(), with 10 ms of Looper time per step.
        touch(MotionEvent.ACTION_DOWN, 10f)
        (1..45).forEach { touch(MotionEvent.ACTION_MOVE, 10f + it * 20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }
        touch(MotionEvent.ACTION_UP, 910f)
        // Two seconds of Looper time let the swipe's animation and the removal finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    /** A row dragged down one place lands there in the list as on screen, so a swipe then removes the sale it shows. */
    @Test
    fun aSaleDraggedDownIsListedWhereItIsShown() {
        storeSale("MB0000000001AA", "pedido pendente", 1234, "JOSE DA SILVA")
        storeSale("MB0000000002BB", "falha no pedido", 1235, "MERCADO BOM PRECO LTDA")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.onNavigationItemSelected(RoboMenuItem(R.id.nav_sales))
        shadowOf(Looper.getMainLooper()).idle()
        val list = (main.supportFragmentManager.findFragmentById(R.id.content_main) as SalesFragment).view!!.findViewById<RecyclerView>(R.id.rview_sales)
        val adapter = list.adapter as SaleAdapter
        // Lays the list out so both rows exist before the move.
        holder(list, 1)
        // Moves the first row (JOSE's sale) down to position 1.
        adapter.onItemMove(0, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Both the bound view and the adapter's data at position 1 must now show JOSE's sale.
        assertEquals("JOSE DA SILVA", (holder(list, 1) as SaleAdapter.SaleViewHolder).nclifor.text.toString())
        assertEquals("JOSE DA SILVA", adapter.getItem(1).NCliFor)
        swipe(list, 1)
        // The swipe on row 1 removes JOSE's pending sale, MB0000000001AA, not the one that was
        // first stored there.
        assertEquals(listOf("MB0000000002BB"), (0 until adapter.itemCount).map { adapter.getItem(it).Doc })
    }

    /** Saving with no user logged in shows a message and keeps the sale pending, without a crash. */
    @Test
    fun saveWithNoUserLoggedInShowsAMessage() {
        val activity = saleActivity()
        pick(page(activity, 0), R.id.layout_select_client, "JOSE", "JOSE DA SILVA")
        addProduct(page(activity, 1), "CAFE", "3")
        // The user is removed after the sale is built, so only the save step lacks it.
        Hawk.delete("currentUser")
        // Clears older toasts so the check below sees only one shown by this save.
        ShadowToast.reset()
        shadowOf(activity).clickMenuItem(R.id.action_save)
        assertTrue(ShadowToast.getTextOfLatestToast() != null)
        assertFalse(activity.isFinishing)
        assertTrue(AppDatabase.getInstance(ctx).vendaDAO().allPending().isEmpty())
    }
}
