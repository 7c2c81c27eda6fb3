/*
 * Runs a four-step setup wizard in one activity (server, key, sync, user) and saves the current
 * step under "setup_step" with Hawk, so a relaunch resumes where the user left off. The next
 * button only posts a SetupBusEvent naming the current step. Results come back as SetupBusEvent
 * statuses to onMessageEvent, which swaps the fragment, advances and saves step, and re-enables
 * the buttons. The previous button steps back one stage directly, without the bus. Events arrive
 * only between onStart and onStop, while the activity is registered with the default EventBus.
 */
package sollero.com.br.partnermobile.views.setup

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.eventbus.SetupBusEvent
import sollero.com.br.partnermobile.eventbus.SetupBusEvent.Status
import sollero.com.br.partnermobile.utilities.delay
import sollero.com.br.partnermobile.utilities.toast

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast

import com.orhanobut.hawk.Hawk

import kotlinx.android.synthetic.main.activity_setup.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SetupActivity : android.support.v7.app.AppCompatActivity()
{
    /**
     * Read once when the activity is constructed, and a missing key gives 1. Any stored value
     * outside 1 to 4 matches no branch in onCreate, so no fragment is added.
     */
    var step = Hawk.get<Int>("setup_step") ?: 1

    override fun onCreate(savedInstanceState : Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup)

        // Writes the key even when 1 came from the default, so the stored step always exists after
        // the first launch.
        if (step == 1)
        {
            Hawk.put("setup_step", 1)
        }

        // The first fragment goes in without animation. Steps 2 to 4 also restore the title and
        // the previous button for the saved step, and steps 3 and 4 restore the icon as well.
        supportFragmentManager.beginTransaction().apply {
            when (step)
            {
                1 ->
                {
                    replaceFragment(SetupServerFragment(), false)
                }
                2 ->
                {
                    setup_title.text = getString(R.string.setup_app_key)
                    replaceFragment(SetupKeyFragment(), false)
                    // The logo listener is otherwise armed only when IP_VALID arrives, so resuming
                    // at step 2 has to arm it here.
                    setSecretFunction()
                    btn_previous.apply {
                        visibility = View.VISIBLE
                        isEnabled = true
                    }
                }
                3 ->
                {
                    setup_title.text = getString(R.string.setup_app_sync)
                    icon.setImageDrawable(ContextCompat.getDrawable(this@SetupActivity, R.mipmap.ic_sync))
                    replaceFragment(SetupSyncFragment(), false)
                    btn_previous.apply {
                        visibility = View.VISIBLE
                        isEnabled = true
                    }
                }
                4 ->
                {
                    setup_title.text = getString(R.string.setup_app_user)
                    icon.setImageDrawable(ContextCompat.getDrawable(this@SetupActivity, R.mipmap.ic_auth))
                    replaceFragment(SetupUserFragment(), false)
                    btn_previous.apply {
                        visibility = View.VISIBLE
                        isEnabled = true
                    }
                }
            }

            commit()
        }
        // Never changes step. Moving forward happens only in onMessageEvent, once a result status
        // comes back for the posted step.
        btn_next.setOnClickListener {
            when(step)
            {
                1 -> {
                    EventBus.getDefault().post(SetupBusEvent(Status.IP_STEP))
                    setup_title.text = getString(R.string.setup_server_wait)
                    btn_previous.isEnabled = false
                }
                2 -> {
                    EventBus.getDefault().post(SetupBusEvent(Status.KEY_STEP))
                    setup_title.text = getString(R.string.setup_server_ativating)
                    btn_previous.isEnabled = false
                }
                3 -> {
                    EventBus.getDefault().post(SetupBusEvent(Status.SYNC_STEP))
                }
                4 -> {
                    EventBus.getDefault().post(SetupBusEvent(Status.AUTH_STEP))
                    btn_previous.isEnabled = false
                }
            }
            // At step 3, next stays enabled. At every other step it stays off until onMessageEvent
            // runs, which re-enables it for every status except SYNC_PERMISSION_GRANTED and a
            // SYNC_FINISHED that carries a message.
            if (step != 3)
            {
                btn_next.isEnabled = false
            }
        }
        // Each branch slides the previous fragment back in the reverse direction, lowers step by
        // one and saves it. Step 1 has no branch, and going back to step 1 hides this button.
        btn_previous.setOnClickListener {
            when(step)
            {
                2 -> {
                    setup_title.text = getString(R.string.setup_app_server)
                    icon.setImageDrawable(ContextCompat.getDrawable(this@SetupActivity, R.mipmap.ic_settings))
                    replaceFragment(SetupServerFragment(), true, true)
                    btn_previous.visibility = View.INVISIBLE
                    step = 1
                    Hawk.put("setup_step", 1)
                }
                3 -> {
                    setup_title.text = getString(R.string.setup_app_key)
                    icon.setImageDrawable(ContextCompat.getDrawable(this@SetupActivity, R.mipmap.ic_settings))
                    replaceFragment(SetupKeyFragment(), true, true)
                    btn_previous.apply {
                        visibility = View.VISIBLE
                        isEnabled = true
                    }
                    step = 2
                    Hawk.put("setup_step", 2)
                }
                4 -> {
                    setup_title.text = getString(R.string.setup_app_sync)
                    icon.setImageDrawable(ContextCompat.getDrawable(this@SetupActivity, R.mipmap.ic_sync))
                    replaceFragment(SetupSyncFragment(), true, true)
                    btn_previous.apply {
                        visibility = android.view.View.VISIBLE
                        isEnabled = true
                    }
                    step = 3
                    Hawk.put("setup_step", 3)
                }
            }
        }
    }

    // Tapping the logo 15 times on the key step toggles internal activation
    private fun setSecretFunction()
    {
        // The counter lives in this closure, so each call installs a new listener with a fresh
        // count in place of the last one. For example, 15 taps at step 2 turn the flag from false
        // to true and reset the count to 0, and 15 more turn it back.
        var clickCount = 0
        val clickCooldown = 15
        this@SetupActivity.logo_icon.setOnClickListener {
            if (step == 2)
            {
                // Read fresh on every tap. An absent value counts as false.
                val isInternalActivationEnabled = Hawk.get<Boolean>("internal_activation") ?: false

                // The increment sits inside the first condition, so it runs on every tap at step
                // 2, whichever branch is then taken.
                if (++clickCount == clickCooldown && !isInternalActivationEnabled)
                {
                    Hawk.put("internal_activation", true)
                    toast("Ativação interna habilitada", Toast.LENGTH_LONG)
                    clickCount = 0
                }
                else if (clickCount == clickCooldown && isInternalActivationEnabled)
                {
                    Hawk.put("internal_activation", false)
                    toast("Ativação interna desabilitada", Toast.LENGTH_LONG)
                    clickCount = 0
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so the handler can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event : SetupBusEvent)
    {
        when(event.status)
        {
            Status.IP_INVALID -> {
                setup_title.text = getString(R.string.setup_app_server)
            }

            // Moves forward with the default slide animation, saves step 2 and arms the logo
            // toggle for that step.
            Status.IP_VALID -> {
                setup_title.text = getString(R.string.setup_app_key)
                replaceFragment(SetupKeyFragment())
                Hawk.put("setup_step", 2)
                step = 2
                setSecretFunction()
                btn_previous.apply {
                    visibility = View.VISIBLE
                    isEnabled = true
                }
            }

            Status.KEY_VALID -> {
                icon.setImageDrawable(ContextCompat.getDrawable(this@SetupActivity, R.mipmap.ic_sync))
                setup_title.text = getString(R.string.setup_app_sync)
                replaceFragment(SetupSyncFragment())
                Hawk.put("setup_step", 3)
                step = 3
                btn_previous.isEnabled = true
            }
            // Turns the previous button back on, which the step 2 next tap had turned off, so the
            // user can return to the server step.
            Status.KEY_INVALID -> {
                setup_title.text = getString(R.string.setup_app_key)
                btn_previous.isEnabled = true
            }

            Status.SYNC_FINISHED -> {
                // A module's own event carries its name; the first sync ends with the one that has none.
                if (event.message != null) return
                icon.setImageDrawable(ContextCompat.getDrawable(this@SetupActivity, R.mipmap.ic_auth))
                setup_title.text = getString(R.string.setup_app_user)
                replaceFragment(SetupUserFragment())
                Hawk.put("setup_step", 4)
                step = 4
                btn_previous.isEnabled = true
            }

            // Locks both buttons while sync runs. This is the only status that leaves next
            // disabled after the when.
            Status.SYNC_PERMISSION_GRANTED -> {
                setup_title.text = getString(R.string.setup_server_synchronizing)
                btn_next.isEnabled = false
                btn_previous.isEnabled = false
            }

            Status.AUTH_FAILED -> {
                setup_title.text = getString(R.string.setup_app_user)

                // Both buttons come back through the delay helper with 150. Next is also enabled
                // at once by the check after the when.
                delay({
                    btn_next.isEnabled = true
                    btn_previous.isEnabled = true
                }, 150)
            }

            else -> {}
        }

        // Also reached for statuses that fall into the empty else. A SYNC_FINISHED that carries a
        // message returns early and skips this.
        if (event.status != Status.SYNC_PERMISSION_GRANTED)
        {
            btn_next.isEnabled = true
        }
    }

    /**
     * With animate true and reverse false, the new fragment slides in from the right. With reverse
     * true, it comes from the left. With animate false, no animation is set. Every path commits
     * its own new transaction.
     */
    private fun replaceFragment(fragment : Fragment, animate : Boolean = true, reverse : Boolean = false)
    {
        val fragmentTransaction = supportFragmentManager.beginTransaction()

        if (animate && !reverse)
        {
            fragmentTransaction.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
        }
        else if (animate && reverse)
        {
            fragmentTransaction.setCustomAnimations(
                    R.anim.enter_from_left,
                    R.anim.exit_to_right,
                    R.anim.enter_from_right,
                    R.anim.exit_to_left
            )
        }

        // replace drops whatever fragment is in app_setup_container, so only one step's fragment
        // is shown at a time.
        fragmentTransaction.replace(R.id.app_setup_container, fragment)
        fragmentTransaction.commit()
    }

    override fun onStart()
    {
        super.onStart()
        // Registration follows the visible lifecycle, so events posted while the activity is
        // stopped don't reach onMessageEvent through this registration.
        EventBus.getDefault().register(this)
    }

    override fun onStop()
    {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
