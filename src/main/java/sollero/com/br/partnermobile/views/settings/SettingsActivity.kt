package sollero.com.br.partnermobile.views.settings

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.utilities.CustomDialog
import sollero.com.br.partnermobile.views.setup.SetupActivity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.orhanobut.hawk.Hawk

import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : AppCompatActivity(){

    // These fields are read once at construction; the confirm handlers keep them equal to what is
    // stored.
    var internal: String? = Hawk.get<String>("server_address")
    var external: String? = Hawk.get<String>("server_address_external")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if(internal == null){
            internal = "0.0.0.0"
            Hawk.put("server_address", internal)
        } else {
            findViewById<TextView>(R.id.internal_server_value).text = internal
        }

        if(external == null){
            external = "0.0.0.0"
            Hawk.put("server_address_external", external)
        } else {
            findViewById<TextView>(R.id.external_server_value).text = external
        }

        // The lambda receives the inflated dialog view and the dialog, and wires the input and
        // both buttons.
        layout_internal_server.setOnClickListener {
            CustomDialog(this, R.layout.dialog_input, { view, dialog ->
                view.findViewById<EditText>(R.id.text_value).setText(internal)

                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // toggleSoftInput flips the keyboard state, so it opens the keyboard when closed
                // but would hide one already showing.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS)

                view.findViewById<Button>(R.id.btnCancel).setOnClickListener {
                    // Cancel closes without touching Hawk or the field.
                    dialog.cancel()
                }

                view.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
                    dialog.dismiss()

                    // The text is saved exactly as typed, including an empty string; nothing
                    // checks its format.
                    val value = view.findViewById<EditText>(R.id.text_value).text.toString()

                    Hawk.put("server_address", value)

                    findViewById<TextView>(R.id.internal_server_value).text = value
                    // Updating the field makes the next dialog open with the new value.
                    internal = value
                }

            },true).apply {
                setTitle("Servidor interno")
            }.show()
        }

        // Mirrors the internal-server handler but uses the external key, label and field.
        layout_external_server.setOnClickListener {
            CustomDialog(this, R.layout.dialog_input, { view, dialog ->
                view.findViewById<EditText>(R.id.text_value).setText(external)

                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS)

                view.findViewById<Button>(R.id.btnCancel).setOnClickListener {
                    dialog.cancel()
                }

                view.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
                    dialog.dismiss()

                    val value = view.findViewById<EditText>(R.id.text_value).text.toString()

                    Hawk.put("server_address_external", value)

                    findViewById<TextView>(R.id.external_server_value).text = value
                    external = value
                }

            },true).apply {
                setTitle("Servidor externo")
            }.show()
        }

        // The reset option is offered only when the caller passes "login" as true.
        if(intent.getBooleanExtra("login", false)){
            layout_reset.visibility = View.VISIBLE
            reset_settings_divider.visibility = View.VISIBLE
            layout_reset.setOnClickListener {
                AlertDialog.Builder(this)
                        .setTitle("Resetar configurações do aplicativo")
                        .setMessage("Você tem certeza que deseja resetar as configurações do app?")
                        .setPositiveButton("Sim", object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface?, i: Int) {
                                // Sends the app back to the first setup step and clears the
                                // current user; the server addresses are left as they are.
                                Hawk.put("setup_finished", false)
                                Hawk.put("setup_step", 1)
                                Hawk.put("currentUser", null)

                                startActivity(Intent(this@SettingsActivity, SetupActivity::class.java))
                                // Finishing removes this screen, so Back from SetupActivity does
                                // not return here.
                                finish()
                            }
                        })
                        .setNegativeButton("Não", null)
                        .show()
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            // The action-bar up arrow acts as the Back button.
            android.R.id.home -> {
                onBackPressed()
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
