/*
 * Runs the server-address step of setup. On inflate it prefills two address fields from stored
 * settings. When the bus posts IP_STEP it disables the inputs and checks whether the internal
 * address is reachable, then checks the external one only if the internal one fails. The result
 * goes to ipResult, which either shows an error and posts IP_INVALID, or saves both addresses
 * under the server_address keys, writes null to the internal_server and external_server keys and
 * posts IP_VALID. IP_STEP is handled only between onStart and onStop, while the fragment is
 * registered.
 */
package sollero.com.br.partnermobile.views.setup

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.eventbus.SetupBusEvent
import sollero.com.br.partnermobile.utilities.IPUtils
import sollero.com.br.partnermobile.utilities.toast
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.orhanobut.hawk.Hawk
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SetupServerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_setup_server, container, false)

        // Values under internal_server and external_server take precedence over the saved
        // server_address keys. ipResult writes null to them after a successful check, so later
        // inflates show the saved addresses.
        val internalIp = Hawk.get<String>("internal_server") ?: Hawk.get<String?>("server_address")
        val externalIp = Hawk.get<String>("external_server") ?: Hawk.get<String?>("server_address_external")

        view?.findViewById<TextInputEditText>(R.id.internal_server)?.setText(internalIp?.replace(":9090", ""))
        view?.findViewById<TextInputEditText>(R.id.external_server)?.setText(externalIp?.replace(":9090", ""))

        return view
    }

    private fun next() {
        setLoadingState(true)
        val ip = view?.findViewById<TextInputEditText>(R.id.internal_server)?.text?.toString() ?: "0.0.0.0"
        val ip_external = view?.findViewById<TextInputEditText>(R.id.external_server)?.text?.toString() ?: "0.0.0.0"
        // Try the internal address first and fall back to the external one
        IPUtils.instance.ipIsRecheable(ip, { recheable ->
            if (!recheable) {
                // The external address is probed only when the internal one did not answer, and
                // its result alone then decides the outcome.
                IPUtils.instance.ipIsRecheable(ip_external, { isRecheable ->
                    ipResult(isRecheable, ip, ip_external)
                })
            } else {
                ipResult(recheable, ip, ip_external)
            }
        })
    }

    /**
     * Both typed strings are saved on success, including an internal address that did not answer
     * when only the external one did.
     */
    internal fun ipResult(isRecheable: Boolean, ip: String, ip_external: String) {
        if (!isRecheable) {
            activity?.toast(getString(R.string.setup_server_error))
            setLoadingState(false)
            EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.IP_INVALID))
        } else {
            setLoadingState(false)

            Hawk.put("server_address", ip)
            Hawk.put("server_address_external", ip_external)
            Hawk.put("internal_server", null)
            Hawk.put("external_server", null)

            EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.IP_VALID))
        }

    }

    /**
     * Every path through ipResult calls this with false, so the inputs are enabled again after
     * each check.
     */
    private fun setLoadingState(isLoading: Boolean) {
        if (isLoading) {
            view?.findViewById<TextInputLayout>(R.id.layout_external)?.isEnabled = false
            view?.findViewById<TextInputLayout>(R.id.layout_internal)?.isEnabled = false
            view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextInputLayout>(R.id.layout_external)?.isEnabled = true
            view?.findViewById<TextInputLayout>(R.id.layout_internal)?.isEnabled = true
            view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.INVISIBLE
        }
    }

    /**
     * Main-thread delivery lets next() touch the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SetupBusEvent) {
        if (event.status == SetupBusEvent.Status.IP_STEP) {
            next()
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
