/*
 * Drives the sync features end to end under Robolectric: the home dashboard, the manual sync
 * screen, the alarm-driven SynchronizationService, the sending of pending sales and WebService's
 * handling of bodies that are not a ResultMessage. Each test starts from the Hawk state set in
 * activatedAndLoggedIn and, where it needs one, from a CompanyServer started on the local address
 * stored there. Alarms and started services are not run by Robolectric on their own, so the
 * helpers send the PendingIntent, read the recorded service intent and build the service by hand.
 * Background work is awaited with waitFor, which keeps advancing the paused main Looper so posted
 * callbacks still reach the views.
 */
package sollero.com.br.partnermobile

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.TextView
import br.com.sollero.core.dao.ClientDAO
import br.com.sollero.core.dao.FilialDAO
import br.com.sollero.core.dao.FormaDAO
import br.com.sollero.core.dao.ProductDAO
import br.com.sollero.core.dao.resetDatabaseSingletons
import br.com.sollero.core.model.Client
import br.com.sollero.core.model.Product
import br.com.sollero.core.model.User
import com.bluelinelabs.logansquare.LoganSquare
import com.db.chart.view.ChartView
import com.google.gson.JsonParser
import com.orhanobut.hawk.Hawk
import com.sun.net.httpserver.HttpServer
import com.velnevia.infrastructure.entities.Venda
import com.velnevia.infrastructure.util.AppDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import server.CompanyServer
import sollero.com.br.partnermobile.eventbus.SetupBusEvent
import sollero.com.br.partnermobile.helpers.WebService
import sollero.com.br.partnermobile.services.ManualSyncService
import sollero.com.br.partnermobile.services.SynchronizationService
import sollero.com.br.partnermobile.utilities.DeviceUtils
import sollero.com.br.partnermobile.utilities.HashFactory
import sollero.com.br.partnermobile.utilities.ResultMessage
import sollero.com.br.partnermobile.utilities.SaleController
import sollero.com.br.partnermobile.utilities.syncModule
import sollero.com.br.partnermobile.views.home.MainActivity
import sollero.com.br.partnermobile.views.sync.SyncActivity
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Date

/** Issue 7: the home dashboard, the manual sync screen, the alarm syncs and the sending of sales. */
@RunWith(RobolectricTestRunner::class)
class SyncJobsTest {
    /**
     * Getters are re-evaluated on each access, so every use asks RuntimeEnvironment and
     * AppDatabase anew rather than keeping a reference across tests.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Null in tests that never start a server, which stopServer tolerates.
     */
    private var server: CompanyServer? = null
    private val sales get() = AppDatabase.getInstance(app).vendaDAO()

    /** The state a finished setup, a successful activation and JOAO's login leave; the server at this machine. */
    @Before
    fun activatedAndLoggedIn() {
        // Runs before the device id wait and every Hawk write in this setup.
        resetDatabaseSingletons()
        // The id can be null at first, so it is polled until present, since the key below is built
        // from it.
        waitFor("device id") { DeviceUtils.instance.deviceUuid() != null }
        // The expiry is today plus 30 days: 30L * 24 * 3600 * 1000 = 2,592,000,000 ms, done in
        // Long because the product overflows Int.
        val until = SimpleDateFormat("ddMMyy").format(Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000))
        // The key is the id's last four characters followed by that date as ddMMyy.
        Hawk.put("validKey", DeviceUtils.instance.deviceUuid()!!.takeLast(4) + until)
        Hawk.put("setup_finished", true)
        Hawk.put("setup_step", 1)
        Hawk.put("server_address", "127.0.0.1")
        Hawk.put("server_address_external", "127.0.0.1")
        Hawk.put("currentUser", joao())
        // Done after currentUser is stored, so init sees the logged-in state.
        SaleController.instance.init(app)
    }

    @After
    fun stopServer() {
        // Stops the server between tests, so each test that starts one needs a fresh instance.
        server?.stop()
    }

    /**
     * Stored in the field so that stopServer can find it even when the test fails.
     */
    private fun startServer() = CompanyServer().apply { start(); server = this }

    /**
     * The password hash depends on the argument, so joao("old") yields a user whose hash differs
     * from the default one.
     */
    private fun joao(password: String = "1234") = User().apply {
        cUsuario = 7; nUsuario = "JOAO"; cCliFor = 55; senha = HashFactory.instance.encodePassword(password)
    }

    /** Runs the main Looper (and its clock) until the condition holds, while background threads work. */
    private fun waitFor(what: String, timeoutMs: Long = 20000, condition: () -> Boolean) {
        // The condition is checked before the deadline, so a condition already true returns at
        // once, and a timeout throws IllegalStateException naming what was awaited.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Advances the paused main Looper's clock by 50 ms and runs what falls due; the sleep
            // then gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /**
     * setup() takes the activity through create, start and resume; the idle afterwards runs what
     * those steps posted.
     */
    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    /** Fires the alarm of a module as Android would: the PendingIntent's broadcast, SyncReceiver, the service it starts. */
    private fun fireAlarm(module: String) {
        // getValue throws if no alarm was scheduled for the module.
        val alarm = alarms().getValue(module)
        alarm.send()
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(app).nextStartedService
        // Proves the broadcast reached the receiver and that it asked for SynchronizationService;
        // Robolectric only records the start, so the service is built and started below.
        assertEquals(SynchronizationService::class.java.name, intent.component!!.className)
        Robolectric.buildService(SynchronizationService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * Keyed by each intent's SYNC_MODULE extra; !! fails on an alarm without an operation or
     * without that extra, and with two alarms for one module the later one wins.
     */
    private fun alarms(): Map<String, PendingIntent> =
            shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
                    .map { it.operation!! }.associateBy { shadowOf(it).savedIntent.getStringExtra("SYNC_MODULE")!! }

    /**
     * startCommand(0, 1) passes no flags and a start id of 1.
     */
    private fun runService(type: Class<out android.app.Service>, intent: Intent) =
            Robolectric.buildService(type, intent).create().startCommand(0, 1)

    /** A sale as SaleActivity's save leaves it: "aguardando envio", with JOAO as seller. */
    private fun savedSale(total: Double): Venda {
        // finishSale receives the same numbers as JOAO's cCliFor (55) and cUsuario (7).
        SaleController.instance.newSale()
        SaleController.instance.getSale().apply { CCliFor = 1234; NCliFor = "JOSE DA SILVA"; VDoc = total }
        SaleController.instance.finishSale(55, 7)
        return SaleController.instance.getSale()
    }

    /**
     * Looks in the editable sales and the finalized ones together, returning null when no sale
     * carries the doc.
     */
    private fun sale(doc: String) = (sales.allEditableStatus("") + sales.allStatus("pedido finalizado", "%%")).firstOrNull { it.Doc == doc }

    /**
     * Reads the text as a local time in the system zone, e.g. "2024-02-01T00:00:00" becomes
     * midnight of that day there, in epoch millis.
     */
    private fun millis(time: String) = LocalDateTime.parse(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    @Test
    fun homeDashboardShowsTheMonthsAndTheGoalAfterASync() {
        val server = startServer()
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // The server holds one sale of 1500.0 dated today for seller 55; the local sale of 80.0
        // saved below adds to it.
        server.sales.add(JsonParser().parse("""{"Doc":"PD0000001","CVend":55,"VDoc":1500.0,"DEmis":"${today}T10:00:00-0300","Status":"ABERTO"}""").asJsonObject)
        val home = home()
        fun shown(id: Int) = home.findViewById<View>(id).visibility == View.VISIBLE
        // Before any sync both dashboards show their empty views.
        assertTrue(shown(R.id.sales_empty) && shown(R.id.meta_empty))
        assertFalse(shown(R.id.sales_chart) || shown(R.id.meta_chart))

        fireAlarm("ALL")
        // Both sync dates must exist, meaning the sales and goal dashboards were stored.
        waitFor("dashboards") { Hawk.contains("dashboardsale_sync_date") && Hawk.contains("goaldashboardsale_sync_date") }
        savedSale(80.0)
        val refresh = home.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        // The listener is a private field, so reflection reads it to invoke the refresh as a swipe
        // would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // Set by hand so that the final check proves the refresh turned it off again.
        refresh.isRefreshing = true
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // Worked out: 1500 from the server plus 80 saved locally gives 1580 in the last of six
        // monthly bars, and 1580 / 50000 = 0.0316, shown as "3.16%".
        assertTrue(shown(R.id.sales_chart) && shown(R.id.meta_chart))
        assertFalse(shown(R.id.sales_empty) || shown(R.id.meta_empty))
        val bars = home.findViewById<ChartView>(R.id.hbchart).data.single()
        assertEquals(6, bars.size())
        assertEquals(1580f, bars.getValue(5))
        assertEquals(SimpleDateFormat("MM/yyyy").format(Date()), bars.getLabel(5))
        assertEquals("3.16%", home.findViewById<TextView>(R.id.porcentagem).text.toString())
        // The dots in the regex match any character, so the check holds whichever separators the
        // number formatting uses.
        assertTrue(home.findViewById<TextView>(R.id.valores).text.matches(Regex(".*1.580.00 de .*50.000.00")))
        assertFalse(refresh.isRefreshing)
    }

    @Test
    fun manualSyncScreenFetchesEachModuleAndShowsItsTime() {
        startServer()
        val pending = savedSale(80.0)
        val home = home()
        home.onNavigationItemSelected(home.findViewById<android.support.design.widget.NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_sync))
        val screen = Robolectric.buildActivity(SyncActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // Each name is joined to "layout_sync_", "loading_" and "text_" to find that row's views
        // by identifier.
        val rows = listOf("clients", "forma", "filial", "produtos", "vendas", "vendas_pendentes")
        fun view(name: String) = screen.findViewById<View>(screen.resources.getIdentifier(name, "id", app.packageName))
        fun time(row: String) = (view("text_$row") as TextView).text.toString()
        // The times are read before syncing so each one can be shown to change.
        val before = rows.map { time(it) }

        rows.forEach { row ->
            view("layout_sync_$row").performClick()
            assertFalse(view("layout_sync_$row").isEnabled)
            assertEquals(View.VISIBLE, view("loading_$row").visibility)
            // A click starts ManualSyncService but Robolectric does not run it, so the recorded
            // intent is run here, once per row.
            runService(ManualSyncService::class.java, shadowOf(app).nextStartedService)
        }
        waitFor("every row released") { rows.all { view("layout_sync_$it").isEnabled } }

        rows.forEachIndexed { i, row ->
            assertEquals(row, View.GONE, view("loading_$row").visibility)
            assertNotEquals(row, before[i], time(row))
        }
        // The counts are those the server hands out for each module.
        assertEquals(3, ClientDAO(app).search("").size)
        assertEquals(3, FormaDAO(app).formas.size)
        assertEquals(2, FilialDAO(app).filiais.size)
        assertEquals(4, ProductDAO(app).search("").size)
        assertEquals("pedido finalizado", sales.allStatus("pedido finalizado", "%%").single().Status)
        // The locally saved sale is no longer found under its local doc once the server's
        // finalized sale arrives.
        assertEquals(null, sale(pending.Doc))
    }

    @Test
    fun manualSyncWithTheServerDownEndsAsFailed() {
        // No server is started, so every request to the stored address fails.
        val screen = Robolectric.buildActivity(SyncActivity::class.java).setup().get()
        val time = screen.findViewById<TextView>(R.id.text_produtos).text.toString()
        screen.findViewById<View>(R.id.layout_sync_produtos).performClick()
        runService(ManualSyncService::class.java, shadowOf(app).nextStartedService)
        waitFor("row released") { screen.findViewById<View>(R.id.layout_sync_produtos).isEnabled }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loading_produtos).visibility)
        // On failure the row is released but its time text stays and no sync date is written.
        assertEquals(time, screen.findViewById<TextView>(R.id.text_produtos).text.toString())
        assertFalse(Hawk.contains("products_sync_date"))
    }

    @Test
    fun alarmsStoreWhatChangedSinceTheLastSync() {
        startServer()
        // Local rows before the sync: 103 under an old name and 105, which the server's answer is
        // expected to remove.
        ProductDAO(app).updateTable(listOf(Product().apply { CProd = 103; NProd = "FILTRO ANTIGO" },
                Product().apply { CProd = 105; NProd = "PRODUTO DESCONTINUADO" }))
        ClientDAO(app).updateTable(listOf(Client().apply { CCliFor = 1235; NCliFor = "NOME ANTIGO" },
                Client().apply { CCliFor = 1237; NCliFor = "CLIENTE ENCERRADO" }))
        // A stored date makes the next sync ask only for what changed after it.
        Hawk.put("products_sync_date", millis("2024-02-01T00:00:00"))
        Hawk.put("clients_sync_date", millis("2024-02-01T00:00:00"))
        home()
        // Opening the home screen schedules exactly these three alarms.
        assertEquals(setOf("ALL", "PRODUCTS", "CLIENTS"), alarms().keys)

        fireAlarm("PRODUCTS")
        waitFor("products") { Hawk.get<Long>("products_sync_date") > millis("2024-02-01T00:00:00") }
        // Expected after the incremental fetch: 103 renamed, 105 gone, 102 and 104 added, and 101,
        // which the full fetch in the next test returns, absent.
        assertEquals(listOf(102 to "ACUCAR REFINADO 1KG", 103 to "FILTRO DE PAPEL 103", 104 to "GARRAFA TERMICA 1L"),
                ProductDAO(app).search("").map { it.CProd to it.NProd }.sortedBy { it.first })

        fireAlarm("CLIENTS")
        waitFor("clients") { Hawk.get<Long>("clients_sync_date") > millis("2024-02-01T00:00:00") }
        assertEquals(listOf(1235 to "MERCADO BOM PRECO LTDA", 1236 to "ANA SOUZA"),
                ClientDAO(app).search("").map { it.CCliFor to it.NCliFor }.sortedBy { it.first })

        fireAlarm("ALL")
        waitFor("misc and dashboards") { listOf("formas_sync_date", "filiais_sync_date", "goaldashboardsale_sync_date").all { Hawk.contains(it) } }
        assertEquals(3, FormaDAO(app).formas.size)
    }

    @Test
    fun incrementalSyncWithNoStoredDateAsksForEverything() {
        startServer()
        // With no stored sync dates the same services fetch the whole lists.
        listOf("PRODUCTS", "CLIENTS").forEach { runService(SynchronizationService::class.java, Intent(app, SynchronizationService::class.java).putExtra("SYNC_MODULE", it)) }
        waitFor("both syncs") { Hawk.contains("products_sync_date") && Hawk.contains("clients_sync_date") }
        assertEquals(listOf(101, 102, 103, 104), ProductDAO(app).search("").map { it.CProd }.sorted())
        assertEquals(listOf(1234, 1235, 1236), ClientDAO(app).search("").map { it.CCliFor }.sorted())
    }

    private fun sendPending() = runService(SynchronizationService::class.java,
            Intent(app, SynchronizationService::class.java).putExtra("SYNC_MODULE", "PENDING_SALES"))

    @Test
    fun acceptedSaleGetsItsNumberAndACancelledOneIsRemoved() {
        val server = startServer()
        val doc = savedSale(150.0).Doc
        sendPending()
        // A sent sale leaves the pending list and comes back under the number the server assigned.
        waitFor("sale sent") { sales.allPending().isEmpty() && sale("PD0000001") != null }
        assertEquals("pedido finalizado", sale("PD0000001")!!.Status)
        assertEquals(null, sale(doc))
        // The server keeps the local doc in DocMobile, while the local copy under that doc is
        // gone.
        assertEquals(doc, server.sales.single()["DocMobile"].asString)

        // Marking the server's copy as cancelled and syncing VENDAS removes the local sale.
        server.sales.single().addProperty("Status", "CANCEL")
        runService(ManualSyncService::class.java, Intent(app, ManualSyncService::class.java).putExtra("MODULE", "VENDAS"))
        waitFor("cancelled sale removed") { sale("PD0000001") == null }
        assertTrue(Hawk.contains("sales_sync_date"))
    }

    @Test
    fun refusedSaleKeepsTheMessageAndIsSentAgainAfterAnEdit() {
        val server = startServer()
        // The hash of "old" differs from the expected one, so the server refuses the sale and
        // stores none.
        Hawk.put("currentUser", joao(password = "old"))
        val doc = savedSale(90.0).Doc
        sendPending()
        waitFor("refusal") { sale(doc)?.Status == "falha no pedido" }
        assertEquals("Usuário ou senha inválidos", sale(doc)!!.Mensagem)
        assertTrue(server.sales.isEmpty())

        Hawk.put("currentUser", joao())
        // The refused sale is reopened, edited and finished again, then sent with JOAO's default
        // password.
        SaleController.instance.setSale(sale(doc)!!)
        SaleController.instance.setObservation("reenviado")
        SaleController.instance.finishSale(55, 7)
        sendPending()
        waitFor("sale sent again") { sale("PD0000001")?.Status == "pedido finalizado" }
        assertEquals("reenviado", server.sales.single()["Obs"].asString)
    }

    /**
     * Collects every SetupBusEvent message posted while registered; the test removes it in its
     * finally block.
     */
    class Events {
        val messages = mutableListOf<String?>()
        @Subscribe fun on(event: SetupBusEvent) { messages.add(event.message) }
    }

    @Test
    fun saleWhoseSendBreaksOffStaysPendingForTheNextSync() {
        // The socket binds the same port the HTTP stub at the end of the class uses; reuseAddress
        // allows rebinding right after another test closed it.
        val socket = ServerSocket().apply { reuseAddress = true; bind(InetSocketAddress(9090)) }
        // Every connection is accepted and closed at once, so a send breaks off; the exception
        // thrown once the socket is closed ends the loop quietly.
        Thread { while (!socket.isClosed) try { socket.accept().close() } catch (e: Exception) {} }.start()
        val events = Events().also { EventBus.getDefault().register(it) }
        try {
            val doc = savedSale(40.0).Doc
            sendPending()
            waitFor("send failed") { "FAILED_VENDAS_PENDENTES" in events.messages }
            // After the failure event the sale is still the only pending one.
            assertEquals(listOf(doc), sales.allPending().map { it.Doc })
        } finally {
            EventBus.getDefault().unregister(events)
            socket.close()
        }
    }

    @Test
    fun homeRefreshedTwiceDrawsTheGoalOnce() {
        startServer()
        val home = home()
        fireAlarm("ALL")
        waitFor("goal") { Hawk.contains("goaldashboardsale_sync_date") }
        val refresh = home.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // Two refreshes in a row, with no sync between them.
        repeat(2) { (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The series count stays at 2 rather than growing with each refresh.
        assertEquals(2, home.findViewById<com.hookedonplay.decoviewlib.DecoView>(R.id.dynamicArcView).series.size)
    }

    @Test
    fun aModuleScheduledAfterTheHomeAlarmsIsTheOneItsAlarmSyncs() {
        home()
        // Scheduled after the home screen's alarms, and its alarm must still start the service for
        // PENDING_SALES.
        app.syncModule("PENDING_SALES")
        alarms().getValue("PENDING_SALES").send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("PENDING_SALES", shadowOf(app).nextStartedService.getStringExtra("SYNC_MODULE"))
    }

    @Test
    fun resultMessageWithAValueSerializesToJson() {
        // Value is set to a string, which must appear unchanged in the serialized JSON.
        val json = LoganSquare.serialize(ResultMessage().apply { Error = false; Msg = "ok"; Value = "PD0000001" })
        assertEquals("PD0000001", JsonParser().parse(json).asJsonObject["Value"].asString)
    }

    @Test
    fun webServiceReportsABodyThatIsNoResultMessageAsAnError() {
        val http = HttpServer.create(InetSocketAddress(9090), 0).apply {
            createContext("/") { ex ->
                val body = "Pedido PD0000001 gravado".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            val errors = mutableListOf<String?>()
            // Callbacks arrive asynchronously, so errors are collected and awaited rather than
            // checked right after the calls.
            WebService().post<String>("venda/salvar", "PD0000001") { _, error -> errors.add(error) }
            WebService().get("venda/get", String::class.java) { _, error -> errors.add(error) }
            WebService().getList("venda/get", String::class.java) { _, error -> errors.add(error) }
            waitFor("three answers") { errors.size == 3 }
            // post, get and getList each must report a non-null error for that body.
            assertTrue(errors.all { it != null })
        } finally {
            // Stopped with no delay so the port is free for other tests.
            http.stop(0)
        }
    }
}
