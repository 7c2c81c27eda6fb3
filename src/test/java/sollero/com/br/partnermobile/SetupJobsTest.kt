/*
 * Robolectric tests for how the app starts. They cover routing from the launcher to the setup,
 * login, key or home screen by Hawk flags, and the setup wizard's server, key, first-sync and user
 * steps. They also cover login, settings, logout and the home screen's version dialog. Before each
 * test, the database singletons are reset and Hawk is emptied; tests that need a server start a
 * CompanyServer on port 9090. launch() follows the chain of activities that finish at once until
 * one stays open, and records each controller so that stop() can close them. until() advances the
 * main Looper's clock and also lets real time pass, because network and database work runs on
 * other threads.
 */
package sollero.com.br.partnermobile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import br.com.sollero.core.dao.ClientDAO
import br.com.sollero.core.dao.FormaDAO
import br.com.sollero.core.dao.KeyDAO
import br.com.sollero.core.dao.KeyPermisDAO
import br.com.sollero.core.dao.ProductDAO
import br.com.sollero.core.dao.UserDAO
import br.com.sollero.core.dao.resetDatabaseSingletons
import br.com.sollero.core.model.User
import com.orhanobut.hawk.Hawk
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.CompanyServer
import sollero.com.br.partnermobile.eventbus.SetupBusEvent
import sollero.com.br.partnermobile.services.SynchronizationService
import sollero.com.br.partnermobile.utilities.DeviceUtils
import sollero.com.br.partnermobile.utilities.HashFactory
import sollero.com.br.partnermobile.utilities.SyncController
import sollero.com.br.partnermobile.utilities.currentUser
import sollero.com.br.partnermobile.utilities.hideKeyBoard
import sollero.com.br.partnermobile.utilities.showKeyBoard
import sollero.com.br.partnermobile.views.home.MainActivity
import sollero.com.br.partnermobile.views.login.KeyActivity
import sollero.com.br.partnermobile.views.login.LoginActivity
import sollero.com.br.partnermobile.views.settings.SettingsActivity
import sollero.com.br.partnermobile.views.setup.SetupActivity
import sollero.com.br.partnermobile.views.setup.SetupKeyFragment
import sollero.com.br.partnermobile.views.setup.SetupServerFragment
import sollero.com.br.partnermobile.views.setup.SetupSyncFragment
import sollero.com.br.partnermobile.views.setup.SetupUserFragment
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** Setup, activation, login and routing, run from the launcher against the stand-ins in stubs/ (server on 9090). */
@RunWith(RobolectricTestRunner::class)
class SetupJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Null unless the test started a server, hence the ?. in stop().
     */
    private var server: CompanyServer? = null
    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()
    /**
     * The same message is expected for every refused key, whether the check ran on the server or
     * on the device.
     */
    private val refused = "Falha ao verificar a chave, entre em contato com o suporte."

    @Before
    fun fresh() {
        resetDatabaseSingletons()
        // No setup flags, addresses, user or key carry over from an earlier test.
        Hawk.deleteAll()
    }

    @After
    fun stop() {
        // runCatching keeps one failed close from skipping the others or the server stop.
        opened.forEach { runCatching { it.close() } } // their EventBus subscriptions end with them
        server?.stop()
    }

    private fun serve() {
        server = CompanyServer().apply { start() }
        Hawk.put("server_address", "127.0.0.1")
        Hawk.put("server_address_external", "127.0.0.1")
    }

    /** Runs the main Looper and its clock until done() holds, for at most 20 s. */
    private fun until(done: () -> Boolean): Boolean {
        // Returns false after 20 s of wall-clock time instead of failing, so callers wrap it in
        // assertTrue.
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The state a successful activation leaves: this device's id with a date ahead (ddMMyy). */
    private fun activated(daysAhead: Int = 30) {
        assertTrue(until { DeviceUtils.instance.deviceUuid() != null })
        // daysAhead * 86400000L is computed as a Long. A negative count gives a date in the past,
        // which the routing test uses (-2) to reach the key screen.
        val date = SimpleDateFormat("ddMMyy").format(Date(System.currentTimeMillis() + daysAhead * 86400000L))
        // Last 4 characters of the device id, then the date.
        Hawk.put("validKey", DeviceUtils.instance.deviceUuid()!!.takeLast(4) + date)
    }

    /** Starts the intent's activity (the launcher's by default) and follows the screens it opens until one stays. */
    private fun launch(start: Intent? = null): Activity {
        var intent = start ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            // Every controller is kept, including routers that finish at once.
            val activity = Robolectric.buildActivity(type, intent).also { opened.add(it) }.setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            // An activity that finishes during setup only routed onward; the intent it started is
            // followed next.
            if (!activity.isFinishing) return activity
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun follow(from: Activity): Activity {
        // peek leaves the intent in place; it is then taken from the given activity.
        assertTrue(until { shadowOf(app).peekNextStartedActivity() != null })
        return launch(shadowOf(from).nextStartedActivity)
    }

    private fun fragment(setup: Activity) = (setup as FragmentActivity).supportFragmentManager.findFragmentById(R.id.app_setup_container)
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Null when the login fails.
     */
    private fun joao() = UserDAO(app).authenticateUser("JOAO", HashFactory.instance.encodePassword("1234"))

    /** The users synced from the server by the app's own controller, as the first sync leaves them. */
    private fun syncedUsers() {
        // A sync with no user, which is enough to store the users; users_sync_date marks that it
        // finished.
        SyncController("http://127.0.0.1:9090/v1/", app).syncMisc(null)
        assertTrue(until { Hawk.contains("users_sync_date") })
    }

    // 1. Routing at launch

    @Test
    fun launchRoutesToSetupLoginKeyOrHome() {
        // A fresh launch opens setup on step 1, the server step.
        Hawk.put("server_address", "127.0.0.1") // the home screen's version check asks this machine, none listening
        val setup = launch() as SetupActivity
        assertTrue(fragment(setup) is SetupServerFragment)
        assertEquals(1, Hawk.get<Int>("setup_step"))
        // Setting the step to 3 sends the next launch straight to the sync step.
        Hawk.put("setup_step", 3)
        assertTrue(fragment(launch()) is SetupSyncFragment)

        Hawk.put("setup_finished", true)
        // Once setup is finished and no user is stored, launch opens login.
        assertTrue(launch() is LoginActivity)

        Hawk.put("currentUser", User().apply { cUsuario = 7; nUsuario = "JOAO"; cCliFor = 55 })
        // A key dated 2 days ago sends a logged-in user to the key screen; a key 30 days ahead
        // opens home.
        activated(-2)
        assertTrue(launch() is KeyActivity)
        activated()
        assertTrue(launch() is MainActivity)
    }

    // 2. Setup step 1: server

    @Test
    fun serverStepStoresReachableAddressesAndMovesToKey() {
        // The server runs but no address is stored, so only the typed addresses can reach it.
        server = CompanyServer().apply { start() }
        val setup = launch() as SetupActivity
        setup.type(R.id.internal_server, "127.0.0.1")
        setup.type(R.id.external_server, "localhost")
        setup.click(R.id.btn_next)
        // The addresses are saved and the step moves to 2 after the server answered.
        assertTrue(until { setup.step == 2 })
        assertEquals("127.0.0.1", Hawk.get<String>("server_address"))
        assertEquals("localhost", Hawk.get<String>("server_address_external"))
        assertTrue(until { fragment(setup) is SetupKeyFragment })
        assertEquals(2, Hawk.get<Int>("setup_step"))
    }

    @Test
    fun serverStepUnreachableShowsErrorAndStays() {
        val setup = launch() as SetupActivity
        setup.type(R.id.internal_server, "127.0.0.1")
        setup.type(R.id.external_server, "127.0.0.1")
        setup.click(R.id.btn_next)
        assertTrue(until { toast() != null })
        // With no server, the error is shown, the button comes back on, the step stays 1 and no
        // address is stored.
        assertEquals(setup.getString(R.string.setup_server_error), toast())
        assertTrue(until { setup.findViewById<Button>(R.id.btn_next).isEnabled })
        assertEquals(1, setup.step)
        assertTrue(fragment(setup) is SetupServerFragment)
        assertNull(Hawk.get<String>("server_address"))
    }

    // 3. Activation key: the licence stand-in refuses, typed keys are refused on the device

    @Test
    fun keyStepRefusalsKeepTheStepUsable() {
        serve()
        // The licence check is sent to the local server's port.
        Hawk.put("activation_host", "127.0.0.1:9090")
        Hawk.put("setup_step", 2)
        // The key step needs the device id before it can check anything.
        assertTrue(until { DeviceUtils.instance.deviceUuid() != null })
        val setup = launch() as SetupActivity
        // empty boxes: the licence server is asked; a typed key, short or full length: checked on the device
        for (key in listOf("", "AB", "0A1B2C3D4E5F6A7B8C9D")) {
            ShadowToast.reset()
            listOf(R.id.input_1, R.id.input_2, R.id.input_3, R.id.input_4).forEachIndexed { i, id ->
                setup.type(id, key.drop(i * 5).take(5))
            }
            setup.click(R.id.btn_next)
            assertTrue(until { toast() != null })
            assertEquals(refused, toast())
            // After each refusal, both buttons are on, the title is still the key step's, the step
            // is 2 and no key is stored.
            assertTrue(until { setup.findViewById<Button>(R.id.btn_next).isEnabled && setup.findViewById<Button>(R.id.btn_previous).isEnabled })
            assertEquals(setup.getString(R.string.setup_app_key), setup.findViewById<TextView>(R.id.setup_title).text)
            assertTrue(setup.findViewById<EditText>(R.id.input_1).isEnabled)
            assertEquals(2, setup.step)
            assertNull(Hawk.get<String>("validKey"))
        }
    }

    @Test
    fun keyActivityRefusalsDismissTheProgress() {
        serve()
        Hawk.put("activation_host", "127.0.0.1:9090")
        Hawk.put("setup_finished", true)
        // A stored user without a key makes launch open the key screen.
        Hawk.put("currentUser", User().apply { cUsuario = 7; nUsuario = "JOAO"; cCliFor = 55 })
        val key = launch() as KeyActivity
        for (typed in listOf("", "AB")) {
            ShadowToast.reset()
            key.type(R.id.input_1, typed)
            key.click(R.id.btn_activate)
            assertTrue(until { toast() != null })
            // The progress dialog is closed once the refusal toast shows.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            assertTrue(key.findViewById<EditText>(R.id.input_1).isEnabled)
            assertFalse(key.isFinishing)
            assertNull(Hawk.get<String>("validKey"))
        }
    }

    // 4. Setup step 3: first sync

    @Test
    fun firstSyncStoresServerDataThenOpensUserStep() {
        serve()
        activated()
        Hawk.put("setup_step", 3)
        // Storage permission is granted before the sync starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val setup = launch() as SetupActivity
        setup.click(R.id.btn_next)
        assertTrue(until { shadowOf(app).peekNextStartedService() != null })
        // The activity only starts the service; the test runs it from that intent.
        Robolectric.buildService(SynchronizationService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        assertTrue(until { setup.step == 4 })
        assertTrue(until { fragment(setup) is SetupUserFragment })
        // The first sync stored users, keys, permissions, payment forms, clients and products.
        assertEquals(7, joao()!!.cUsuario)
        assertEquals("0", KeyDAO(app).getChave(70).Dados)
        assertNotNull(KeyPermisDAO(app).getPermis(7))
        assertEquals(3, FormaDAO(app).formas.size)
        assertEquals("JOSE DA SILVA", ClientDAO(app).get(1234).NCliFor)
        assertEquals("CAFE TORRADO 500G", ProductDAO(app).getProduct(101).NProd)
    }

    @Test
    fun oneModuleFinishingDoesNotEndTheSyncStep() {
        Hawk.put("setup_step", 3)
        val setup = launch() as SetupActivity
        // A SYNC_FINISHED event with a module name as its message leaves the step at 3; the same
        // event with no message moves it to 4.
        EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.SYNC_FINISHED).apply { message = "FORMAS" })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, setup.step)
        assertTrue(fragment(setup) is SetupSyncFragment)
        EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.SYNC_FINISHED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4, setup.step)
    }

    // 5. Setup step 4 and login

    @Test
    fun userStepLogsInToHomeAndRunsBackgroundSyncs() {
        serve()
        activated()
        syncedUsers()
        Hawk.put("setup_step", 4)
        val setup = launch() as SetupActivity
        // The name is typed lowercase and padded with spaces, yet JOAO is logged in.
        setup.type(R.id.input_username, " joao ")
        setup.type(R.id.input_password, "1234")
        setup.click(R.id.btn_next)
        assertTrue(follow(setup) is MainActivity)
        assertEquals("JOAO", currentUser()!!.nUsuario)
        assertTrue(Hawk.get<Boolean>("setup_finished"))
        // After login, background syncs write these sync dates.
        assertTrue(until { Hawk.contains("dashboardsale_sync_date") && Hawk.contains("filiais_sync_date") })
    }

    @Test
    fun loginOpensHome() {
        serve()
        activated()
        syncedUsers()
        Hawk.put("setup_finished", true)
        val login = launch() as LoginActivity
        login.type(R.id.input_username, "JOAO")
        login.type(R.id.input_password, "1234")
        login.click(R.id.btn_login)
        assertTrue(follow(login) is MainActivity)
        assertEquals(7, currentUser()!!.cUsuario)
    }

    @Test
    fun wrongPasswordOrEmptyFieldShowsErrorAndStays() {
        serve()
        syncedUsers()
        Hawk.put("setup_step", 4)
        val setup = launch() as SetupActivity
        // Both screens stay open so that each bad entry is tried on both.
        val login = launch(Intent(app, LoginActivity::class.java)) as LoginActivity
        for ((user, password) in listOf("JOAO" to "4321", "JOAO" to "")) {
            for (screen in listOf(setup, login)) {
                ShadowToast.reset()
                screen.type(R.id.input_username, user)
                screen.type(R.id.input_password, password)
                screen.click(if (screen === login) R.id.btn_login else R.id.btn_next)
                // A wrong and an empty password get the same message, and the screen stays open.
                assertEquals(app.getString(R.string.setup_server_login_error), toast())
                assertFalse(screen.isFinishing)
            }
            assertTrue(until { setup.findViewById<Button>(R.id.btn_next).isEnabled && setup.findViewById<Button>(R.id.btn_previous).isEnabled })
            assertEquals(4, setup.step)
        }
        // No screen was started and no user was stored.
        assertNull(shadowOf(app).peekNextStartedActivity())
        assertNull(currentUser())
    }

    // 6. Settings

    @Test
    fun settingsEditAddressesForTheNextSyncAndResetFromLogin() {
        serve()
        Hawk.put("setup_finished", true)
        val login = launch() as LoginActivity
        shadowOf(login).clickMenuItem(R.id.menu_settings)
        val settings = follow(login) as SettingsActivity
        for ((row, key) in listOf(R.id.layout_internal_server to "server_address", R.id.layout_external_server to "server_address_external")) {
            // Confirming each row's dialog writes its Hawk key at once.
            settings.click(row)
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.text_value).setText("localhost")
            dialog.findViewById<Button>(R.id.btnConfirm).performClick()
            assertEquals("localhost", Hawk.get<String>(key))
        }
        assertEquals("localhost", settings.findViewById<TextView>(R.id.internal_server_value).text.toString())
        // A sync run after the change must reach the server at localhost; keysys_sync_date shows
        // that it did.
        Robolectric.buildService(SynchronizationService::class.java, Intent(app, SynchronizationService::class.java)).create().startCommand(0, 1)
        assertTrue(until { Hawk.contains("keysys_sync_date") })

        // Reset clears setup_finished, returns to step 1 and opens setup, which still shows the
        // address entered in settings.
        settings.click(R.id.layout_reset)
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(Hawk.get<Boolean>("setup_finished"))
        assertEquals(1, Hawk.get<Int>("setup_step"))
        val setup = follow(settings) as SetupActivity
        assertTrue(fragment(setup) is SetupServerFragment)
        assertEquals("localhost", setup.findViewById<EditText>(R.id.internal_server).text.toString())
    }

    // 7. Logout

    private fun home(): MainActivity {
        activated()
        Hawk.put("setup_finished", true)
        // The stored user has the hashed password, and with the key and flag set, launch reaches
        // home.
        Hawk.put("currentUser", User().apply { cUsuario = 7; nUsuario = "JOAO"; cCliFor = 55; senha = HashFactory.instance.encodePassword("1234") })
        return launch() as MainActivity
    }

    @Test
    fun logoutFromDrawerAndMenuOpensLogin() {
        serve()
        // Each way of logging out is tried on a fresh home screen.
        for (logout in listOf<(MainActivity) -> Unit>(
                { it.navigationView!!.menu.performIdentifierAction(R.id.nav_logout, 0) },
                { shadowOf(it).clickMenuItem(R.id.action_logout) })) {
            val main = home()
            logout(main)
            assertNull(currentUser())
            assertTrue(main.isFinishing)
            assertTrue(follow(main) is LoginActivity)
        }
    }

    // 8. Version check

    @Test
    fun sameVersionClosesTheDialog() {
        serve()
        home()
        // The version dialog opens with home and closes on its own when the seed's Versao of 20001
        // is read as equal.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(until { !dialog.isShowing })
    }

    @Test
    fun lowerOrHigherServerVersionShowsMessageAndButtons() {
        for ((version, button) in listOf(20000 to R.id.btnConfirm, 20002 to R.id.btnOpenPlayStore)) {
            // A copy of the seed with Versao replaced: 20000 gives a message naming the server and
            // a confirm button, and 20002 gives one naming the app and the store button.
            val seed = java.io.File.createTempFile("seed", ".json").apply { deleteOnExit() }
            seed.writeText(java.io.File("stubs/seed.json").readText().replace("\"Versao\": 20001", "\"Versao\": $version"))
            server = CompanyServer(seed = seed).apply { start() }
            Hawk.put("server_address", "127.0.0.1")
            val main = home()
            val dialog = ShadowDialog.getLatestDialog()
            val message = dialog.findViewById<TextView>(R.id.text_message)
            assertTrue(until { message.visibility == android.view.View.VISIBLE })
            assertTrue(message.text.contains(if (version < 20001) "servidor" else "aplicativo"))
            assertEquals(android.view.View.VISIBLE, dialog.findViewById<Button>(button).visibility)
            assertTrue(dialog.isShowing)
            dialog.findViewById<Button>(R.id.btnOpenConfig).performClick()
            assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
            // Stopped inside each loop round, so the next round's server can start on the same
            // port.
            server!!.stop()
        }
    }

    @Test
    fun serverVersionThatIsNoNumberClosesTheDialog() {
        val seed = java.io.File.createTempFile("seed", ".json").apply { deleteOnExit() }
        // A Versao that is text, not a number, also lets the dialog close.
        seed.writeText(java.io.File("stubs/seed.json").readText().replace("\"Versao\": 20001", "\"Versao\": \"Em manutenção\""))
        server = CompanyServer(seed = seed).apply { start() }
        Hawk.put("server_address", "127.0.0.1")
        home()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(until { !dialog.isShowing })
    }

    @Test
    fun keyStepTurnedWhileCheckingStaysUsable() {
        Hawk.put("setup_step", 2)
        assertTrue(until { DeviceUtils.instance.deviceUuid() != null })
        val setup = launch() as SetupActivity
        setup.type(R.id.input_1, "AB")
        setup.click(R.id.btn_next)
        // The activity is recreated while the key check is running; the new instance comes from
        // the same controller.
        opened.last().recreate()
        val turned = opened.last().get() as SetupActivity
        // Four seconds of Looper time for the pending check to end on the new instance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(2, turned.step)
        assertTrue(turned.findViewById<EditText>(R.id.input_1).isEnabled && turned.findViewById<Button>(R.id.btn_next).isEnabled)
        assertNull(Hawk.get<String>("validKey"))
    }

    @Test
    fun keyboardHelpersHideAndShowTheKeyboard() {
        val setup = launch()
        val keyboard = shadowOf(setup.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        // Hiding works from the view and from the context; showing works from the context.
        setup.findViewById<EditText>(R.id.internal_server).hideKeyBoard()
        assertFalse(keyboard.isSoftInputVisible)
        val context: Context = setup
        context.hideKeyBoard()
        assertFalse(keyboard.isSoftInputVisible)
        context.showKeyBoard()
        assertTrue(keyboard.isSoftInputVisible)
    }
}
