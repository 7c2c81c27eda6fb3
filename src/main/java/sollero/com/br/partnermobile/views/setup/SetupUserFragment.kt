/*
 * Runs the login step of setup. On AUTH_STEP it reads the username (upper-cased and trimmed) and
 * the password, hashes the password and checks both through UserDAO. On a match it starts
 * background syncs once a server URL is known, marks setup as finished, stores the user and opens
 * MainActivity, closing the setup activity. On a blank field or no match it posts AUTH_FAILED and
 * shows an error toast. Events reach it only between onStart and onStop.
 */
package sollero.com.br.partnermobile.views.setup

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.eventbus.SetupBusEvent
import sollero.com.br.partnermobile.utilities.HashFactory
import sollero.com.br.partnermobile.utilities.IPUtils
import sollero.com.br.partnermobile.utilities.SyncController
import sollero.com.br.partnermobile.utilities.toast
import sollero.com.br.partnermobile.views.home.MainActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.sollero.core.dao.UserDAO
import br.com.sollero.core.extensions.runWithContext
import com.orhanobut.hawk.Hawk
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SetupUserFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setup_user, container, false)
    }

    private fun auth(ctx: Context) {
        // Upper-casing happens before trim, so " abc " becomes "ABC". The password is used exactly
        // as typed.
        val username = view?.findViewById<TextInputEditText>(R.id.input_username)?.text.toString().toUpperCase().trim()
        val password = view?.findViewById<TextInputEditText>(R.id.input_password)?.text.toString()

        // A username of only spaces becomes empty after trim and fails this check.
        if (username.isNotEmpty() && password.isNotEmpty()) {
            // authenticateUser receives only this hash, never the plain password.
            val hash = HashFactory.instance.encodePassword(password)
            val user = UserDAO(ctx).authenticateUser(username, hash)

            if (user != null) {
                // Background syncs run only when a server address answered. The
                // setup flags and navigation below do not wait for this callback.
                IPUtils.instance.getServerUrl { url, error ->
                    if (!error) {
                        // One controller built from the returned url runs the three syncs for the
                        // authenticated user, one after another.
                        val controller = SyncController(url, ctx)
                        controller.syncMisc(user)
                        controller.syncDashboard(user)
                        controller.syncFinishedSales(user)
                    }
                }

                // These keys are written even when no server answers, because they do not depend
                // on the getServerUrl callback.
                Hawk.put("setup_finished", true)
                Hawk.put("setup_step", 1)
                Hawk.put("currentUser", user)

                // finish() removes the setup activity, so going back from MainActivity does not
                // return to this screen.
                startActivity(Intent(activity, MainActivity::class.java))
                activity?.finish()
            } else {
                // Both failure branches post the same event and show the same toast, so the user
                // cannot tell blank fields from wrong credentials.
                EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.AUTH_FAILED))

                activity?.toast(getString(R.string.setup_server_login_error))
            }
        } else {
            EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.AUTH_FAILED))

            activity?.toast(getString(R.string.setup_server_login_error))
        }
    }

    /**
     * Only AUTH_STEP is acted on. Other statuses sent on the shared bus are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SetupBusEvent) {
        if (event.status == SetupBusEvent.Status.AUTH_STEP) {
            runWithContext(context) { auth(it) }
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

}
