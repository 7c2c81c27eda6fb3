/*
 * Shows when each of six data modules was last synced and lets the user start a manual sync of one
 * module. A tap on a module's card or icon puts that module's row into a busy state, starts
 * ManualSyncService with the module name as the "MODULE" extra, and arms a one-minute timer. Any
 * manual SYNC_FINISHED event on EventBus whose message names that module clears the busy state,
 * including the one the timer posts. Last-sync times are read from Hawk under one key per module
 * and shown as relative text through PrettyTime, refreshed every minute while the activity is
 * started. Both the EventBus subscription and that refresh loop run only between onStart and
 * onStop.
 */
package sollero.com.br.partnermobile.views.sync

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.eventbus.SetupBusEvent
import sollero.com.br.partnermobile.services.ManualSyncService
import sollero.com.br.partnermobile.utilities.delay

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.orhanobut.hawk.Hawk

import java.text.SimpleDateFormat
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.ocpsoft.prettytime.PrettyTime

class SyncActivity : AppCompatActivity() {

    /**
     * Created with no argument while the activity is constructed, so it posts to the main thread's
     * looper, and the runnable may touch views.
     */
    val handler = Handler()
    /**
     * One minute, the interval between refreshes of the relative date texts. It is separate from
     * the literal 60000 passed to delay in setDelay.
     */
    val timeout: Long = 60000
    /**
     * Reposts itself after each run, forming an endless loop. Only one chain stays pending as long
     * as every restart first removes the pending post, as onStart does.
     */
    private val runnable = object : Runnable {
        override fun run() {
            setDates()
            handler.postDelayed(this, timeout)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sync)

        title = "Sincronização"

        // Fills the dates at once and queues the next refresh. onStart removes this pending post
        // before running again, so the two calls do not start two loops.
        runnable.run()
        // Each module has two click targets, the card and its icon, both routed to the same
        // method. setSync disables both, so a second tap cannot start another run while the
        // spinner shows.
        findViewById<CardView>(R.id.layout_sync_clients).setOnClickListener { syncClients() }
        findViewById<ImageView>(R.id.btn_sync_clients).setOnClickListener { syncClients() }

        findViewById<CardView>(R.id.layout_sync_forma).setOnClickListener { syncForma() }
        findViewById<ImageView>(R.id.btn_sync_forma).setOnClickListener { syncForma() }

        findViewById<CardView>(R.id.layout_sync_filial).setOnClickListener { syncFiliais() }
        findViewById<ImageView>(R.id.btn_sync_filial).setOnClickListener { syncFiliais() }

        findViewById<CardView>(R.id.layout_sync_produtos).setOnClickListener { syncProdutos() }
        findViewById<ImageView>(R.id.btn_sync_produtos).setOnClickListener { syncProdutos() }

        findViewById<ImageView>(R.id.btn_sync_vendas).setOnClickListener { syncVendas() }
        findViewById<CardView>(R.id.layout_sync_vendas).setOnClickListener { syncVendas() }

        findViewById<CardView>(R.id.layout_sync_vendas_pendentes).setOnClickListener { syncVendasPendentes() }
        findViewById<ImageView>(R.id.btn_sync_vendas_pendentes).setOnClickListener { syncVendasPendentes() }
    }

    // After a minute, post a manual SYNC_FINISHED event for the module so the UI is released
    private fun setDelay(module: String) {
        delay(
            {
                // The message is the same module string its sync method gave the service, so
                // onMessageEvent takes that module's success branch and reloads the stored date.
                // If the real finish came first, the row is already idle and is only set idle
                // again.
                EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.SYNC_FINISHED).apply {
                    isManual = true
                    message = module
                })
            },
            60000
        )
    }

    /**
     * Six methods share this order: busy state first, then the service, then the timer. They
     * differ only in view ids and the module string.
     */
    private fun syncClients() {
        val button = findViewById<ImageView>(R.id.btn_sync_clients)
        val layoutButton = findViewById<CardView>(R.id.layout_sync_clients)
        val loadingText = findViewById<TextView>(R.id.loading_clients)
        // The clients row uses layout_date with no suffix, unlike the other five rows.
        val layout = findViewById<LinearLayout>(R.id.layout_date)

        setSync(button, layoutButton, loadingText, layout, true)
        val intent = Intent(this, ManualSyncService::class.java).apply {
            // This value must match both the setDelay argument below and the message checked in
            // onMessageEvent. Renaming a module means changing all three.
            putExtra("MODULE", "CLIENTS")
        }
        startService(intent)
        setDelay("CLIENTS")

    }

    /**
     * Same flow for "FORMAS", whose success branch reads the Hawk key formas_sync_date.
     */
    private fun syncForma() {
        val button = findViewById<ImageView>(R.id.btn_sync_forma)
        val layoutButton = findViewById<CardView>(R.id.layout_sync_forma)
        val loadingText = findViewById<TextView>(R.id.loading_forma)
        val layout = findViewById<LinearLayout>(R.id.layout_date_forma)
        setSync(button, layoutButton, loadingText, layout, true)
        val intent = Intent(this, ManualSyncService::class.java).apply {
            putExtra("MODULE", "FORMAS")
        }
        startService(intent)
        setDelay("FORMAS")

    }

    /**
     * Same flow for "FILIAIS", whose success branch reads filiais_sync_date.
     */
    private fun syncFiliais() {
        val button = findViewById<ImageView>(R.id.btn_sync_filial)
        val layoutButton = findViewById<CardView>(R.id.layout_sync_filial)
        val loadingText = findViewById<TextView>(R.id.loading_filial)
        val layout = findViewById<LinearLayout>(R.id.layout_date_filial)
        setSync(button, layoutButton, loadingText, layout, true)
        val intent = Intent(this, ManualSyncService::class.java).apply {
            putExtra("MODULE", "FILIAIS")
        }
        startService(intent)
        setDelay("FILIAIS")
    }

    /**
     * Same flow for "PRODUTOS". Its stored date lives under products_sync_date, not a key built
     * from the module name.
     */
    private fun syncProdutos() {
        val button = findViewById<ImageView>(R.id.btn_sync_produtos)
        val layoutButton = findViewById<CardView>(R.id.layout_sync_produtos)
        val loadingText = findViewById<TextView>(R.id.loading_produtos)
        val layout = findViewById<LinearLayout>(R.id.layout_date_produtos)
        setSync(button, layoutButton, loadingText, layout, true)
        val intent = Intent(this, ManualSyncService::class.java).apply {
            putExtra("MODULE", "PRODUTOS")
        }
        startService(intent)
        setDelay("PRODUTOS")
    }

    /**
     * Same flow for "VENDAS", read back from sales_sync_date.
     */
    private fun syncVendas() {
        val button = findViewById<ImageView>(R.id.btn_sync_vendas)
        val layoutButton = findViewById<CardView>(R.id.layout_sync_vendas)
        val loadingText = findViewById<TextView>(R.id.loading_vendas)
        val layout = findViewById<LinearLayout>(R.id.layout_date_vendas)
        setSync(button, layoutButton, loadingText, layout, true)
        val intent = Intent(this, ManualSyncService::class.java).apply {
            putExtra("MODULE", "VENDAS")
        }
        startService(intent)
        setDelay("VENDAS")
    }

    /**
     * Same flow for "VENDAS_PENDENTES", read back from sales_sync_date_pending.
     */
    private fun syncVendasPendentes() {
        val button = findViewById<ImageView>(R.id.btn_sync_vendas_pendentes)
        val layoutButton = findViewById<CardView>(R.id.layout_sync_vendas_pendentes)
        val loadingText = findViewById<TextView>(R.id.loading_vendas_pendentes)
        val layout = findViewById<LinearLayout>(R.id.layout_date_vendas_pendentes)
        setSync(button, layoutButton, loadingText, layout, true)
        val intent = Intent(this, ManualSyncService::class.java).apply {
            putExtra("MODULE", "VENDAS_PENDENTES")
        }
        startService(intent)
        setDelay("VENDAS_PENDENTES")
    }

    /**
     * Toggles one module row between busy (true) and idle (false). The two branches are exact
     * mirrors, so each view is restored by the opposite call.
     */
    private fun setSync(
        button: ImageView,
        layoutButton: CardView,
        loadingText: TextView,
        lastSync: LinearLayout,
        isSynchronizing: Boolean
    ) {
        if (isSynchronizing) {
            layoutButton.isEnabled = false
            button.isEnabled = false
            loadingText.visibility = View.VISIBLE
            lastSync.visibility = View.GONE
            // Rotates a full turn around the icon's own center, since both pivots are 0.5 relative
            // to itself.
            val anim = RotateAnimation(
                0.0f,
                360.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            // 1500 ms per turn, repeated forever with a linear interpolator, gives a steady 240
            // degrees per second with no easing at each turn.
            anim.duration = 1500
            anim.repeatCount = Animation.INFINITE
            anim.interpolator = LinearInterpolator()
            anim.startOffset = 0
            button.startAnimation(anim)
        } else {
            layoutButton.isEnabled = true
            button.isEnabled = true
            loadingText.visibility = View.GONE
            lastSync.visibility = View.VISIBLE
            // The rotation is infinite, so without this call the icon would keep spinning after
            // the row is idle.
            button.clearAnimation()
        }
    }


    /**
     * MAIN delivery lets the handler update views whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(syncMessageEvent: SetupBusEvent) {
        // Only SYNC_FINISHED is handled. Every other status falls through to the empty branch.
        when (syncMessageEvent.status) {
            SetupBusEvent.Status.SYNC_FINISHED -> {
                // Events without isManual are ignored, so only manual runs and the setDelay timer
                // affect these rows.
                if (syncMessageEvent.isManual && syncMessageEvent.message == "CLIENTS") {
                    val button = findViewById<ImageView>(R.id.btn_sync_clients)
                    val layoutButton = findViewById<CardView>(R.id.layout_sync_clients)
                    val loadingText = findViewById<TextView>(R.id.loading_clients)
                    val layout = findViewById<LinearLayout>(R.id.layout_date)
                    setSync(button, layoutButton, loadingText, layout, false)
                    val textView = findViewById<TextView>(R.id.text_clients)
                    textView.text = getDate("clients_sync_date")
                } else if (syncMessageEvent.isManual && syncMessageEvent.message == "FAILED_CLIENTS") {
                    val button = findViewById<ImageView>(R.id.btn_sync_clients)
                    val layoutButton = findViewById<CardView>(R.id.layout_sync_clients)
                    val loadingText = findViewById<TextView>(R.id.loading_clients)
                    val layout = findViewById<LinearLayout>(R.id.layout_date)
                    setSync(button, layoutButton, loadingText, layout, false)
                }

                // These are separate if blocks rather than one chain. Since the message is a
                // single string, at most one block matches per event.
                if (syncMessageEvent.isManual && syncMessageEvent.message == "FORMAS") {
                    val button = findViewById<ImageView>(R.id.btn_sync_forma)
                    val layoutButton = findViewById<CardView>(R.id.layout_sync_forma)
                    val loadingText = findViewById<TextView>(R.id.loading_forma)
                    val layout = findViewById<LinearLayout>(R.id.layout_date_forma)
                    setSync(button, layoutButton, loadingText, layout, false)
                    val textView = findViewById<TextView>(R.id.text_forma)
                    textView.text = getDate("formas_sync_date")
                } else if (syncMessageEvent.isManual && syncMessageEvent.message == "FAILED_FORMAS") {
                    val button = findViewById<ImageView>(R.id.btn_sync_forma)
                    val layoutButton = findViewById<CardView>(R.id.layout_sync_forma)
                    val loadingText = findViewById<TextView>(R.id.loading_forma)
                    val layout = findViewById<LinearLayout>(R.id.layout_date_forma)
                    setSync(button, layoutButton, loadingText, layout, false)
                }

                if (syncMessageEvent.isManual && syncMessageEvent.message == "FILIAIS") {
                    val button = findViewById<ImageView>(R.id.btn_sync_filial)
                    val layoutButton = findViewById<CardView>(R.id.layout_sync_filial)
                    val loadingText = findViewById<TextView>(R.id.loading_filial)
                    val layout = findViewById<LinearLayout>(R.id.layout_date_filial)
                    setSync(button, layoutButton, loadingText, layout, false)
                    val textView = findViewById<TextView>(R.id.text_filial)
                    textView.text = getDate("filiais_sync_date")
                } else if (syncMessageEvent.isManual && syncMessageEvent.message == "FAILED_FILIAIS") {
                    val button = findViewById<ImageView>(R.id.btn_sync_filial)
                    val layoutButton = findViewById<CardView>(R.id.layout_sync_filial)
                    val loadingText = findViewById<TextView>(R.id.loading_filial)
                    val layout = findViewById<LinearLayout>(R.id.layout_date_filial)
                    setSync(button, layoutButton, loadingText, layout, false)
                }

                if (syncMessageEvent.isManual && syncMessageEvent.message == "PRODUTOS") {
                    val button = findViewById<ImageView>(R.id.btn_sync_produtos)
                    val layoutButton = findViewById<CardView>(R.id.layout_sync_produtos)
                    val loadingText = findViewById<TextView>(R.id.loading_produtos)
                    val layout = findViewById<LinearLayout>(R.id.layout_date_produtos)
                    setSync(button, layoutButton, loadingText, layout, false)
                    val textView = findViewById<TextView>(R.id.text_produtos)
                    // The key differs from the module name, so the same literal must appear here,
                    // in setDates and wherever the date is stored.
                    textView.text = getDate("products_sync_date")
                } else if (syncMessageEvent.isManual && syncMessageEvent.message == "FAILED_PRODUTOS") {
                    val button = findViewById<ImageView>(R.id.btn_sync_produtos)
                    val layoutButton = findViewById<CardView>(R.id.layout_sync_produtos)
                    val loadingText = findViewById<TextView>(R.id.loading_produtos)
                    val layout = findViewById<LinearLayout>(R.id.layout_date_produtos)
                    setSync(button, layoutButton, loadingText, layout, false)
                }

                if (syncMessageEvent.isManual && syncMessageEvent.message == "VENDAS_PENDENTES") {
                    val button = findViewById<ImageView>(R.id.btn_sync_vendas_pendentes)
                    val layoutButton = findViewById<CardView>(R.id.layout_sync_vendas_pendentes)
                    val loadingText = findViewById<TextView>(R.id.loading_vendas_pendentes)
                    val layout = findViewById<LinearLayout>(R.id.layout_date_vendas_pendentes)
                    setSync(button, layoutButton, loadingText, layout, false)
                    val textView = findViewById<TextView>(R.id.text_vendas_pendentes)
                    // Pending sales use their own key, apart from sales_sync_date used for VENDAS.
                    textView.text = getDate("sales_sync_date_pending")
                } else if (syncMessageEvent.isManual && syncMessageEvent.message == "FAILED_VENDAS_PENDENTES") {
                    val button = findViewById<ImageView>(R.id.btn_sync_vendas_pendentes)
                    val layoutButton = findViewById<CardView>(R.id.layout_sync_vendas_pendentes)
                    val loadingText = findViewById<TextView>(R.id.loading_vendas_pendentes)
                    val layout = findViewById<LinearLayout>(R.id.layout_date_vendas_pendentes)
                    setSync(button, layoutButton, loadingText, layout, false)
                }

                if (syncMessageEvent.isManual && syncMessageEvent.message == "VENDAS") {
                    val button = findViewById<ImageView>(R.id.btn_sync_vendas)
                    val layoutButton = findViewById<CardView>(R.id.layout_sync_vendas)
                    val loadingText = findViewById<TextView>(R.id.loading_vendas)
                    val layout = findViewById<LinearLayout>(R.id.layout_date_vendas)
                    setSync(button, layoutButton, loadingText, layout, false)
                    val textView = findViewById<TextView>(R.id.text_vendas)
                    textView.text = getDate("sales_sync_date")
                } else if (syncMessageEvent.isManual && syncMessageEvent.message == "FAILED_VENDAS") {
                    val button = findViewById<ImageView>(R.id.btn_sync_vendas)
                    val layoutButton = findViewById<CardView>(R.id.layout_sync_vendas)
                    val loadingText = findViewById<TextView>(R.id.loading_vendas)
                    val layout = findViewById<LinearLayout>(R.id.layout_date_vendas)
                    setSync(button, layoutButton, loadingText, layout, false)
                }
            }
            else -> {}
        }
    }

    /**
     * Called by the runnable on each tick. It rereads all six keys so the relative wording keeps
     * pace with the clock even without new syncs.
     */
    private fun setDates() {
        findViewById<TextView>(R.id.text_clients).apply { text = getDate("clients_sync_date") }
        findViewById<TextView>(R.id.text_produtos).apply { text = getDate("products_sync_date") }
        findViewById<TextView>(R.id.text_vendas).apply { text = getDate("sales_sync_date") }
        findViewById<TextView>(R.id.text_vendas_pendentes).apply { text = getDate("sales_sync_date_pending") }
        findViewById<TextView>(R.id.text_filial).apply { text = getDate("filiais_sync_date") }
        findViewById<TextView>(R.id.text_forma).apply { text = getDate("formas_sync_date") }
    }

    // A module never synced falls back to 2000, which is shown as "Não sincronizado"
    private fun getDate(module: String): String {
        // Parsed with the default time zone on each call. The millis vary by device zone but stay
        // consistent within one call: in UTC they are 946684800000 + 25200000 = 946710000000.
        val fallback = SimpleDateFormat("dd/MM/yyyy HH:mm").parse("01/01/2000 07:00")
        // Hawk returns the stored value for the key, or the fallback when nothing is stored under
        // it.
        val millis = Hawk.get(module, fallback.time).toLong()
        // PrettyTime words the instant relative to now, in the device locale. For example, a value
        // five minutes old becomes a phrase for five minutes ago.
        var date = PrettyTime().format(Date(millis))
        // The fallback itself, not PrettyTime's wording for it, marks a module never synced.
        if (millis == fallback.time) {
            date = "Não sincronizado"
        }

        return date
    }

    override fun onStart() {
        super.onStart()
        // Events posted while the activity is stopped are not delivered here. The runnable then
        // reloads the stored dates on return and restarts the refresh that onStop dropped.
        EventBus.getDefault().register(this)
        // On the first start, the post queued by onCreate is still pending. Removing it here keeps
        // a single refresh chain.
        handler.removeCallbacks(runnable)
        runnable.run()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the register call in onStart. EventBus rejects registering a subscriber that
        // is already registered, so this keeps repeated start and stop cycles working.
        EventBus.getDefault().unregister(this)
        // Stops the refresh loop while the activity is not visible. onStart restarts it.
        handler.removeCallbacks(this.runnable)
    }
}
