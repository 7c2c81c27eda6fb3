/*
 * Lets the device get and check an activation key before setup goes on. Four five-character fields
 * are joined into a dashed key. On the activate button, a blank key asks the remote key service
 * for one based on the device UUID, while a typed key is checked on the device. Both paths run the
 * key through KeyActivator.decode and then KeyActivator.validate against the UUID. On success they
 * store the decoded hash in Hawk under "validKey" and post a SetupBusEvent with KEY_VALID.
 */
package sollero.com.br.partnermobile.views.login

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.eventbus.SetupBusEvent
import sollero.com.br.partnermobile.utilities.KeyActivator
import sollero.com.br.partnermobile.utilities.deviceUuid
import sollero.com.br.partnermobile.utilities.toast
import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import br.com.sollero.core.extensions.sendRequest
import br.com.sollero.core.model.KeyResult
import br.com.sollero.core.service.KeyService
import com.bluelinelabs.logansquare.LoganSquare
import com.orhanobut.hawk.Hawk
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

class KeyActivity : AppCompatActivity() {
    /**
     * Read once in onCreate before any listener is set. The generate request forces it non-null
     * with !!, and both validation paths use it.
     */
    var uuid: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_key)
        uuid = deviceUuid()

        var textDeviceUuid = findViewById<TextView>(R.id.text_device_uuid)
        textDeviceUuid.text = uuid

        var input1 = findViewById<EditText>(R.id.input_1)
        // Each field moves focus to the next one when it reaches 5 characters and back to the
        // previous one when it is emptied, so the four fields behave like one dashed key entry.
        // The first field has no backward jump and the last has no forward jump.
        input1.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == 5)
                    findViewById<EditText>(R.id.input_2).requestFocus()
            }
        })

        var input2 = findViewById<EditText>(R.id.input_2)
        input2.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == 5)
                    findViewById<EditText>(R.id.input_3).requestFocus()
                else if (s != null && s.length == 0)
                    findViewById<EditText>(R.id.input_1).requestFocus()
            }
        })

        var input3 = findViewById<EditText>(R.id.input_3)
        input3.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == 5)
                    findViewById<EditText>(R.id.input_4).requestFocus()
                else if (s != null && s.length == 0)
                    findViewById<EditText>(R.id.input_2).requestFocus()
            }
        })

        var input4 = findViewById<EditText>(R.id.input_4)
        input4.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == 0) findViewById<EditText>(R.id.input_3).requestFocus()
            }
        })

        // The dialog can't be cancelled, so it stays up until a branch below dismisses it. The
        // server path dismisses it in both callbacks, and the typed-key path dismisses it at once.
        var dialog = ProgressDialog(this)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        var btnActivate = findViewById<Button>(R.id.btn_activate)
        btnActivate.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog.show()
                // getKey always returns three dashes. With every field empty it gives "---", which
                // becomes "" here and selects the generate path. With all four fields full, 23
                // characters go in and 20 come out.
                val key = getKey().replace("-", "")
                // With no "activation_host" in Hawk, the host falls back to one of two fixed
                // addresses chosen by "internal_activation", where a missing value counts as
                // false. Every successful validation writes false, so later activations use the
                // second address unless a host is set.
                val hawkInternal = Hawk.get<Boolean>("internal_activation") ?: false
                val host = Hawk.get<String>("activation_host") ?: when (hawkInternal) {
                    true -> "192.168.1.5"
                    false -> "203.0.113.10"
                }

                when {
                    // No key typed: ask the server to generate one for this device
                    key.isEmpty() -> {
                        val retrofit = getRetrofit(host)
                        // Sends the UUID to the key service. The scalars converter hands the body
                        // to the success callback as a raw string, which LoganSquare then parses
                        // into KeyResult.
                        retrofit.create(KeyService::class.java).geraKey(uuid!!).sendRequest({ response ->
                            dialog.dismiss()
                            val result: KeyResult? = LoganSquare.parse(response.body()!!, KeyResult::class.java)

                            // A generated key is accepted only if it is exactly 23 characters, the
                            // same length as getKey's dashed four-by-five format. It is then
                            // decoded as received, dashes included.
                            if (result?.Value == null || result?.Value?.length != 23) {
                                toast(result?.Value!!)
                                EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.KEY_INVALID))
                                setInputIsEnabled(true)
                            } else {
                                val hash = KeyActivator.decode(result.Value!!)
                                // Only a true result from validate stores the hash. Otherwise any
                                // stored key is cleared and a toast is shown.
                                val validation = KeyActivator.validate(hash, uuid)

                                when {
                                    validation -> {
                                        // Writing the hash and resetting "internal_activation"
                                        // marks the device as activated. KEY_VALID lets setup
                                        // subscribers move on.
                                        Hawk.put("validKey", hash)
                                        Hawk.put("internal_activation", false)
                                        EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.KEY_VALID))
                                        setInputIsEnabled(true)
                                    }

                                    else -> {
                                        toast("Falha ao verificar a chave, entre em contato com o suporte.")
                                        // A failed check clears any key stored earlier under
                                        // "validKey".
                                        Hawk.put("validKey", null)
                                        setInputIsEnabled(true)
                                    }
                                }
                            }
                        }, {
                            // On a request failure, the dialog is dismissed, KEY_INVALID is
                            // reported and the fields stay editable.
                            dialog.dismiss()
                            EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.KEY_INVALID))
                            setInputIsEnabled(true)
                        })
                    }

                    else -> {
                        dialog.dismiss()
                        // The typed key arrives without dashes, so "ABCDE-FGHIJ-KLMNO-PQRST" is
                        // decoded as the 20-character "ABCDEFGHIJKLMNOPQRST".
                        val hash = KeyActivator.decode(key)
                        val validation = KeyActivator.validate(hash, uuid)

                        when {
                            validation -> {
                                Hawk.put("validKey", hash)
                                Hawk.put("internal_activation", false)
                                EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.KEY_VALID))
                                setInputIsEnabled(true)
                            }

                            else -> {
                                // For a rejected typed key, subscribers get KEY_INVALID and any
                                // stored "validKey" is cleared.
                                EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.KEY_INVALID))
                                toast("Falha ao verificar a chave, entre em contato com o suporte.")
                                Hawk.put("validKey", null)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Enables or disables all four key fields as one unit. The result handlers above call it with
     * true.
     */
    internal fun setInputIsEnabled(bool: Boolean) {
        var input1 = findViewById<EditText>(R.id.input_1)
        input1.isEnabled = bool
        var input2 = findViewById<EditText>(R.id.input_2)
        input2.isEnabled = bool
        var input3 = findViewById<EditText>(R.id.input_3)
        input3.isEnabled = bool
        var input4 = findViewById<EditText>(R.id.input_4)
        input4.isEnabled = bool
    }

    internal fun getRetrofit(host: String): Retrofit {
        // The base URL ends in "/", as Retrofit requires, so the relative paths in KeyService
        // resolve under the key endpoint on the chosen host.
        return Retrofit.Builder()
                .baseUrl("http://$host/PartnerMobileGeraKey/mobile/key/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
    }

    internal fun getKey() : String {
        // Reads each field as typed and joins them with "-", which gives 5+5+5+5+3 = 23 characters
        // when all are full. Nothing is trimmed or length-checked here.
        var input1 = findViewById<EditText>(R.id.input_1).text.toString()
        var input2 = findViewById<EditText>(R.id.input_2).text.toString()
        var input3 = findViewById<EditText>(R.id.input_3).text.toString()
        var input4 = findViewById<EditText>(R.id.input_4).text.toString()
        return "$input1-$input2-$input3-$input4"
    }
}
