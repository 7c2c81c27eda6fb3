/*
 * Collects an activation key typed across four boxes, or asks a key server for one when the boxes
 * are left empty, checks it against this device's id and reports the outcome on the default
 * EventBus. Work starts when a KEY_STEP SetupBusEvent arrives while the fragment is started. The
 * progress bar shows, the boxes lock, and three seconds later validadeKey reads the boxes through
 * getKey. Every path ends by posting KEY_VALID or KEY_INVALID and unlocking the boxes through
 * setInputIsEnabled, and a key that passes is kept in Hawk under "validKey". The TextWatchers only
 * move focus between boxes as they fill or empty.
 */
package sollero.com.br.partnermobile.views.setup

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.eventbus.SetupBusEvent
import sollero.com.br.partnermobile.utilities.DeviceUtils
import sollero.com.br.partnermobile.utilities.KeyActivator
import sollero.com.br.partnermobile.utilities.toast
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import br.com.sollero.core.extensions.sendRequest
import br.com.sollero.core.model.KeyResult
import br.com.sollero.core.service.KeyService
import com.bluelinelabs.logansquare.LoganSquare
import com.orhanobut.hawk.Hawk
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/** Support Fragment 28 has no requireView. */
private fun Fragment.requireView(): View = view!!

class SetupKeyFragment : Fragment() {

    /**
     * Read once when the fragment is built; it is shown on screen, sent to the server with geraKey
     * and passed to KeyActivator.validate, so any accepted key is tied to this id.
     */
    val uuid = DeviceUtils.instance.deviceUuid()

    /**
     * Inflates the layout, shows the device id and wires the focus jumps. A box reaching five
     * characters hands focus forward, and a box emptied by deleting hands it back, so the key can
     * be typed or erased in one pass.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_setup_key, container, false)
        view.findViewById<TextView>(R.id.text_device_uuid).text = uuid

        // The first box only moves forward, since there is no box before it.
        view.findViewById<EditText>(R.id.input_1).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 5) this@SetupKeyFragment.requireView().findViewById<EditText>(R.id.input_2).requestFocus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        view.findViewById<EditText>(R.id.input_2).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 5)
                    this@SetupKeyFragment.requireView().findViewById<EditText>(R.id.input_3).requestFocus()
                else if (s?.length == 0)
                    this@SetupKeyFragment.requireView().findViewById<EditText>(R.id.input_1).requestFocus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })


        view.findViewById<EditText>(R.id.input_3).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                if (s?.length == 5)
                    this@SetupKeyFragment.requireView().findViewById<EditText>(R.id.input_4).requestFocus()
                else if (s?.length == 0)
                    this@SetupKeyFragment.requireView().findViewById<EditText>(R.id.input_2).requestFocus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })


        // The last box only moves back; reaching five characters leaves focus where it is.
        view.findViewById<EditText>(R.id.input_4).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 0)
                    this@SetupKeyFragment.requireView().findViewById<EditText>(R.id.input_3).requestFocus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        return view
    }

    /**
     * Picks the key server host, then branches on whether anything was typed; a stored
     * activation_host overrides the internal_activation choice. On success each branch stores the
     * decoded key, sets internal_activation false and posts KEY_VALID. Otherwise it writes null to
     * validKey, shows a toast and posts KEY_INVALID.
     */
    private fun validadeKey() {
        // Internal activation uses the local network key server
        val ip: String = Hawk.get<String>("activation_host") ?: when (Hawk.get<Boolean>("internal_activation") ?: false) {
            true -> "192.168.1.5"
            else -> "203.0.113.10"
        }

        // getKey always joins with three dashes, so empty boxes give "---", which becomes "" here
        // and selects the server path. Boxes ABCDE, FGHIJ, KLMNO, PQRST give
        // "ABCDEFGHIJKLMNOPQRST".
        val key = getKey().replace("-", "")

        // No key typed in: ask the server to generate one for this device
        if (key.isEmpty()) {
            // The reply arrives through sendRequest's first callback, and its second callback
            // handles a request that ended without a response.
            getRetrofit(ip).create(KeyService::class.java)
                    .geraKey(uuid!!)
                    .sendRequest({

                        // A missing body or any status other than 200 is reported as an
                        // unregistered device or a wrong key.
                        if (it.body() != null && it.code() == 200) {
                            val keyResult = LoganSquare.parse(it.body()!!, KeyResult::class.java)

                            // 23 characters is four five-character groups plus three separators,
                            // the same shape getKey builds, e.g. "ABCDE-FGHIJ-KLMNO-PQRST"; any
                            // other length is rejected before decoding.
                            if (keyResult.Value != null && keyResult.Value!!.length == 23) {

                                view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.INVISIBLE

                                val keyDecoded = KeyActivator.decode(keyResult.Value!!)

                                if (KeyActivator.validate(keyDecoded, uuid)) {
                                    Hawk.put("validKey", keyDecoded)
                                    Hawk.put("internal_activation", false)
                                    EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.KEY_VALID))
                                    setInputIsEnabled(true)
                                } else {
                                    view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.INVISIBLE
                                    activity?.toast("Falha ao verificar a chave, entre em contato com o suporte.")
                                    Hawk.put<String>("validKey", null)
                                    EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.KEY_INVALID))
                                    setInputIsEnabled(true)
                                }
                            } else {
                                view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.INVISIBLE
                                Hawk.put<String>("validKey", null)
                                activity?.toast("Falha ao verificar a chave, entre em contato com o suporte.")
                                EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.KEY_INVALID))
                                setInputIsEnabled(true)
                            }
                        } else {
                            view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.INVISIBLE
                            activity?.toast("ID Mobile não cadastrado ou a chave inserida é inválida, tente novamente.")
                            Hawk.put<String>("validKey", null)
                            setInputIsEnabled(true)
                            EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.KEY_INVALID))
                        }

                    }, {
                        // When the request itself fails, no toast is shown and validKey is left as
                        // it was.
                        view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.INVISIBLE
                        EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.KEY_INVALID))
                        setInputIsEnabled(true)
                    })
        } else {
            // The typed key is decoded and checked locally, with no server call.
            val decodedKey = KeyActivator.decode(key)
            if (KeyActivator.validate(decodedKey, uuid)) {
                Hawk.put("validKey", decodedKey)
                Hawk.put("internal_activation", false)
                EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.KEY_VALID))
                setInputIsEnabled(true)
            } else {
                EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.KEY_INVALID))
                activity?.toast("Falha ao verificar a chave, entre em contato com o suporte.")
                Hawk.put<String>("validKey", null)
                setInputIsEnabled(true)

                view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.INVISIBLE
            }
        }

    }

    /**
     * Retrofit needs the base URL to end in a slash so KeyService paths resolve under it. The
     * scalars converter hands the body back as a plain String, which the caller then parses with
     * LoganSquare.
     */
    private fun getRetrofit(ip: String): Retrofit = Retrofit.Builder()
            .baseUrl("http://$ip/PartnerMobileGeraKey/mobile/key/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()

    /**
     * Reads the four boxes in order and joins them with dashes. It needs a live view, which the
     * delayed null check before validadeKey ensures.
     */
    private fun getKey(): String {
        val input1 = requireView().findViewById<EditText>(R.id.input_1).text.toString()
        val input2 = requireView().findViewById<EditText>(R.id.input_2).text.toString()
        val input3 = requireView().findViewById<EditText>(R.id.input_3).text.toString()
        val input4 = requireView().findViewById<EditText>(R.id.input_4).text

        return "$input1-$input2-$input3-$input4"
    }

    /**
     * Uses view?. so a call arriving after the view is gone does nothing.
     */
    private fun setInputIsEnabled(isEnabled: Boolean) {
        this.view?.findViewById<EditText>(R.id.input_1)?.isEnabled = isEnabled
        this.view?.findViewById<EditText>(R.id.input_2)?.isEnabled = isEnabled
        this.view?.findViewById<EditText>(R.id.input_3)?.isEnabled = isEnabled
        this.view?.findViewById<EditText>(R.id.input_4)?.isEnabled = isEnabled
    }

    /**
     * Delivered on the main thread, so this method can touch views and its Handler is created on
     * the main looper. Only KEY_STEP starts work, and the KEY_VALID and KEY_INVALID events this
     * fragment posts itself also arrive here and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SetupBusEvent) {
        when (event.status) {
            SetupBusEvent.Status.KEY_STEP -> {
                view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE

                // The boxes stay locked until validadeKey finishes, and each outcome there
                // re-enables them.
                this.view?.findViewById<EditText>(R.id.input_1)?.isEnabled = false
                this.view?.findViewById<EditText>(R.id.input_2)?.isEnabled = false
                this.view?.findViewById<EditText>(R.id.input_3)?.isEnabled = false
                this.view?.findViewById<EditText>(R.id.input_4)?.isEnabled = false

                // A view destroyed in the meantime (screen left or rotated) holds no key to read;
                // the step's new screen asks again.
                Handler().postDelayed({
                    if (view != null) validadeKey()
                }, 3000)
            }
            else -> return
        }
    }

    /**
     * Registering here and unregistering in onStop means a KEY_STEP posted while the fragment is
     * stopped never reaches it.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
