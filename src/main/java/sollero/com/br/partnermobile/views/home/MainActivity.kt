/*
 * Routes the app at launch and then hosts its main screen. Unless setup is finished, a user is
 * stored and the stored key validates against this device's id, it opens setup, login or key
 * activation and closes itself. Otherwise it builds the toolbar and navigation drawer, shows the
 * home fragment, starts the data syncs and opens a non-cancelable version dialog. That dialog asks
 * the resolved server for a version number and fills in its message and buttons according to how
 * the number compares with 20001. Sync-finished events arrive over the default EventBus only
 * between onStart and onStop, and drawer or menu items swap fragments, open other screens or log
 * out.
 */
package sollero.com.br.partnermobile.views.home

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.eventbus.SetupBusEvent
import sollero.com.br.partnermobile.utilities.CustomDialog
import sollero.com.br.partnermobile.utilities.DeviceUtils
import sollero.com.br.partnermobile.utilities.IPUtils
import sollero.com.br.partnermobile.utilities.KeyActivator
import sollero.com.br.partnermobile.utilities.Version
import sollero.com.br.partnermobile.utilities.VersionService
import sollero.com.br.partnermobile.utilities.currentUser
import sollero.com.br.partnermobile.utilities.delay
import sollero.com.br.partnermobile.utilities.syncDatabase
import sollero.com.br.partnermobile.utilities.syncModule
import sollero.com.br.partnermobile.utilities.syncProducts
import sollero.com.br.partnermobile.utilities.toast
import sollero.com.br.partnermobile.views.login.KeyActivity
import sollero.com.br.partnermobile.views.login.LoginActivity
import sollero.com.br.partnermobile.views.settings.SettingsActivity
import sollero.com.br.partnermobile.views.setup.SetupActivity
import sollero.com.br.partnermobile.views.sync.SyncActivity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.support.v7.app.AppCompatDialog
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import br.com.sollero.core.extensions.sendRequest
import br.com.sollero.core.model.User

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.hawk.Hawk

import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set only in init, so it stays null when onCreate redirects; every use goes through safe
     * calls.
     */
    var navigationView: NavigationView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The checks run in this order: setup, then user, then key. For example, with setup
        // finished and a user stored but a key that fails validation, only KeyActivity is opened.
        val setupFinished = Hawk.get<Boolean>("setup_finished", false)
        val validKey = Hawk.get<String?>("validKey", null)
        val validate = KeyActivator.validate(validKey, DeviceUtils.instance.deviceUuid())
        var user = currentUser()

        if (!setupFinished) {
            // Each redirect calls finish, so this activity does not stay under the new screen in
            // the back stack.
            startActivity(Intent(this, SetupActivity::class.java))
            finish()
        } else if (user == null) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        } else if (!validate) {
            startActivity(Intent(this, KeyActivity::class.java))
            finish()
        } else {
            setContentView(R.layout.activity_main)
            // This branch is reached only when user is not null.
            init(user!!)
            showVersionDialog()
        }
        // This line runs on every branch, including the ones that redirect and finish.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private fun init(user: User) {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
                this, drawer, findViewById<Toolbar>(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        // Brings the toolbar's drawer icon in line with the drawer's current open or closed state.
        toggle.syncState()

        navigationView = findViewById(R.id.nav_view)
        navigationView?.setNavigationItemSelectedListener(this)
        // Marks the first drawer item as selected, to match the home fragment and the title set
        // below.
        navigationView?.menu?.getItem(0)?.isChecked = true
        // A null tint list shows the drawer icons in their own colors instead of a single tint.
        navigationView?.itemIconTintList = null
        title = "Página Inicial"

        // The drawer header at index 0 shows the logged-in user's nUsuario.
        navigationView?.getHeaderView(0)?.findViewById<TextView>(R.id.text_username)?.text = user.nUsuario
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.content_main, HomeFragment()).commit()

        //Syncing data
        syncDatabase()
        syncProducts()
        syncModule("CLIENTS")
    }

    /**
     * Runs on the main thread. Only SYNC_FINISHED is handled, and it only prints the stored time
     * of each module; other statuses are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SetupBusEvent) {
        if (event.status == SetupBusEvent.Status.SYNC_FINISHED) {
            println("clients - ${getDate("clients_sync_date")}")
            println("users - ${getDate("users_sync_date")}")
            println("sales - ${getDate("sales_sync_date")}")
            println("coi - ${getDate("coi_sync_date")}")
            println("filiais - ${getDate("filiais_sync_date")}")
            println("products - ${getDate("products_sync_date")}")
            println("formas - ${getDate("formas_sync_date")}")
        }
    }

    private fun showVersionDialog() {
        // The dialog cannot be dismissed with back. check runs once when the dialog opens and
        // again on each confirm press, after the view switches back to its progress state.
        CustomDialog(this, R.layout.dialog_version, { dialogView, dialog ->
            dialog.setCancelable(false)
            check(dialogView, dialog)
            dialogView.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
                dialogView.findViewById<LinearLayout>(R.id.layout_progress).visibility = View.VISIBLE
                dialogView.findViewById<Button>(R.id.btnConfirm).visibility = View.GONE
                dialogView.findViewById<TextView>(R.id.text_message).visibility = View.GONE
                dialogView.findViewById<Button>(R.id.btnOpenConfig).visibility = View.GONE
                check(dialogView, dialog)
            }
        }).show()
    }

    /**
     * The outcome is applied through delay with 500. A null message cancels the dialog. Otherwise
     * the message and settings button are shown, and a MOBILE result adds the store button while
     * any other result shows confirm so the user can check again.
     */
    fun check(dialogView: View, dialog: AppCompatDialog) {
        checkVersion { message, version ->
            delay({
                if (message == null) dialog.cancel()
                else {
                    dialogView.findViewById<TextView>(R.id.text_message).text = message
                    dialogView.findViewById<LinearLayout>(R.id.layout_progress).visibility = View.GONE
                    dialogView.findViewById<TextView>(R.id.text_message).visibility = View.VISIBLE
                    dialogView.findViewById<Button>(R.id.btnOpenConfig).visibility = View.VISIBLE
                    dialogView.findViewById<Button>(R.id.btnOpenConfig).setOnClickListener {
                        startActivity(Intent(this, SettingsActivity::class.java))
                    }
                    // A SERVER result never shows the store button; a MOBILE result never shows
                    // confirm, so the dialog stays open until the user leaves it.
                    if (version == Version.MOBILE) {
                        dialogView.findViewById<Button>(R.id.btnOpenPlayStore).visibility = View.VISIBLE
                        dialogView.findViewById<Button>(R.id.btnOpenPlayStore).setOnClickListener {
                            try {
                                // Tries the store app's market scheme first; if no activity
                                // handles it, the same listing is opened as a web page.
                                startActivity(Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=$packageName")
                                ))
                            } catch (anfe: ActivityNotFoundException) {
                                startActivity(Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                                ))
                            }
                        }
                    } else {
                        dialogView.findViewById<Button>(R.id.btnConfirm).visibility = View.VISIBLE
                    }
                }
            }, 500)
        }

    }

    /**
     * Resolves the base URL through IPUtils. On error a fixed address is passed on instead, so
     * checkVersion still makes its request.
     */
    private fun getServerIp(result: (String) -> Unit) {
        IPUtils.instance.getServerUrl { response, error ->
            if (!error) {
                result(response)
            } else {
                result("http://0.0.0.0:9090")
            }
        }
    }

    /**
     * The body is parsed as a JSON integer and compared with 20001. For example, 20000 gives the
     * SERVER message, 20002 gives the MOBILE message, and 20001 gives no message. A non-200
     * response, a body that is no integer or a failed request also yields no message, so the
     * dialog closes.
     */
    private fun checkVersion(result: (String?, Version) -> Unit) {
        // Only the connect timeout is set, to 10 seconds. A new Retrofit instance is built on each
        // check with whatever base URL was resolved.
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(10, TimeUnit.SECONDS)

        getServerIp {
                    Retrofit.Builder()
                            .baseUrl(it)
                            .client(builder.build())
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .build()
                            .create(VersionService::class.java)
                            .getVersion().sendRequest(
                    { response ->
                        if (response.code() == 200) {
                            val gson = Gson()
                            // A body that is no integer, such as a web page, ends as a failed request does.
                            val version = try {
                                gson.fromJson<Int>(response.body()!!, object : TypeToken<Int>() {}.type)!!
                            } catch (e: Exception) {
                                return@sendRequest result(null, Version.NONE)
                            }
                            when {
                                version < 20001 ->
                                    result("O servidor mobile está desatualizado, feche o módulo no servidor e abra novamente para atualizar automáticamente, após a atualização clique em ok", Version.SERVER)
                                version > 20001 ->
                                    result("O aplicativo mobile está desatualizado, atualize na loja do android \n\nA atualização pode demorar um pouco para ficar disponível na loja", Version.MOBILE)
                                else -> result(null, Version.NONE)
                            }
                        } else {
                            result(null, Version.NONE)
                        }
                    },
                    {
                        result(null, Version.NONE)
                    }
            )
        }
    }

    fun getDate(module: String): String {
        // SimpleDateFormat uses the device's default locale and time zone for both parsing and
        // formatting.
        val format = SimpleDateFormat("dd/MM/yyyy HH:mm")
        val date = format.parse("01/01/2000 07:00")
        // The value stored under the key is read as epoch milliseconds. A module that has no
        // stored value falls back to the parsed default and prints as "01/01/2000 07:00".
        return format.format(Hawk.get<Long>(module, date.time))
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop keeps the subscription to the visible
        // lifetime; events posted while the activity is stopped are not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        // The shared main menu is inflated whole and its search action is then removed for this
        // screen.
        menu.removeItem(R.id.action_search)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
            }
            R.id.action_logout -> {
                // Clearing the stored user makes the next onCreate route to LoginActivity.
                Hawk.put("currentUser", null)
                finish()
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        // Returns the superclass result even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        val transaction = supportFragmentManager.beginTransaction()
        // The first item is re-checked on every selection, whichever item was picked.
        navigationView?.menu?.getItem(0)?.isChecked = true

        when (id) {
            R.id.nav_home -> {
                transaction.replace(R.id.content_main, HomeFragment())
                title = "Página Inicial"
            }
            R.id.nav_sales -> {
                currentUser().let {
                    // A user whose cCliFor is 0 cannot open sales. Returning false here skips
                    // closing the drawer and committing the transaction, and the item is not
                    // marked selected.
                    if (it != null && it.cCliFor == 0) {
                        toast("O usuário não possui o funcionário vinculado")
                        return false
                    }
                }
                transaction.replace(R.id.content_main, SalesFragment())
                title = getString(R.string.title_sales)
            }
            // Settings, sync and logout only start activities, so the transaction committed below
            // has no operations for them.
            R.id.nav_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
            }
            R.id.nav_sync -> {
                startActivity(Intent(this, SyncActivity::class.java))
            }
            R.id.nav_logout -> {
                Hawk.put("currentUser", null)
                finish()
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        // The drawer is closed before the fragment change is committed; for home and sales the
        // commit replaces the content area.
        transaction.commit()
        return true
    }
}
