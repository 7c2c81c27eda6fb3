/*
 * Signs a user in by passing the entered username and a hashed password to
 * UserDAO.authenticateUser. On a match it asks IPUtils for the server URL and, if that lookup
 * reports no error, starts the misc, dashboard and finished-sales syncs for the user. It then
 * marks setup finished in Hawk, stores the user and replaces itself with MainActivity. On a
 * failure it posts AUTH_FAILED on the EventBus and shows an error toast, and a toolbar menu item
 * opens settings.
 */
package sollero.com.br.partnermobile.views.login

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.eventbus.SetupBusEvent
import sollero.com.br.partnermobile.utilities.HashFactory
import sollero.com.br.partnermobile.utilities.IPUtils
import sollero.com.br.partnermobile.utilities.SyncController
import sollero.com.br.partnermobile.utilities.textString
import sollero.com.br.partnermobile.utilities.toast
import sollero.com.br.partnermobile.views.home.MainActivity
import sollero.com.br.partnermobile.views.settings.SettingsActivity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import br.com.sollero.core.dao.UserDAO
import com.orhanobut.hawk.Hawk
import org.greenrobot.eventbus.EventBus

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        setSupportActionBar(findViewById<Toolbar>(R.id.login_toolbar))
        findViewById<Toolbar>(R.id.login_toolbar).bringToFront()
        title = ""

        var btnLogin = findViewById<Button>(R.id.btn_login)
        btnLogin.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                // The username is upper-cased and trimmed before the lookup, so "  abc " and "ABC"
                // find the same user, and a username of only spaces counts as empty. The password
                // is used exactly as typed.
                var username =  findViewById<TextInputEditText>(R.id.input_username).textString().toUpperCase().trim()
                var password = findViewById<TextInputEditText>(R.id.input_password).textString()

                if (username.isNotEmpty() && password.isNotEmpty()) {
                    // Only the HashFactory encoding of the password reaches authenticateUser,
                    // never the plain text.
                    var hash = HashFactory.instance.encodePassword(password)
                    var context = this@LoginActivity
                    val currentUser = UserDAO(this@LoginActivity).authenticateUser(username, hash)

                    when {
                        (currentUser != null) -> {
                            // The syncs run only inside this callback, and only when it reports no
                            // error. The login itself does not depend on them.
                            val utils = IPUtils.instance
                            utils.getServerUrl { url, error ->
                                when {
                                    !error -> {
                                        val syncController = SyncController(url, context)
                                        syncController.syncMisc(currentUser)
                                        syncController.syncDashboard(currentUser)
                                        syncController.syncFinishedSales(currentUser)
                                    }
                                }
                            }
                            // These writes and the switch to MainActivity do not depend on the URL
                            // lookup or the syncs. finish() takes the login screen off the back
                            // stack.
                            Hawk.put("setup_finished", true)
                            Hawk.put("setup_step", 1)
                            Hawk.put("currentUser", currentUser)

                            startActivity(Intent(context, MainActivity::class.java))
                            finish()

                        }

                        else -> {
                            // Unknown credentials and the empty-field branch below both report
                            // AUTH_FAILED with the same toast.
                            EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.AUTH_FAILED))
                            toast(getString(R.string.setup_server_login_error))
                        }
                    }
                } else {
                    EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.AUTH_FAILED))
                    toast(getString(R.string.setup_server_login_error))
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_settings -> {
                var settingsIntent = Intent(this, SettingsActivity::class.java)
                // Puts "login" = true on the settings intent. The selection is not consumed here,
                // and the method still returns super's result.
                settingsIntent.putExtra("login", true)
                startActivity(settingsIntent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_login, menu)
        return super.onCreateOptionsMenu(menu)
    }
}
