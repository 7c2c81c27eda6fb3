/*
 * Builds a new client record one field at a time and saves it. Each row of the layout opens a
 * CustomDialog that is prefilled from the shared `client` object; confirming writes the edited
 * value back to both that row's label and `client`, and cancelling leaves both unchanged. The
 * address row edits several fields in a single dialog and reformats an 8-digit CEP. The done menu
 * action calls saveClient, which stamps the current user from Hawk storage, validates the record
 * and inserts it through ClientDAO.
 */
package sollero.com.br.partnermobile.views.client

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.utilities.CustomDialog
import sollero.com.br.partnermobile.utilities.maxLength
import sollero.com.br.partnermobile.utilities.toast
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.InputFilter
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import br.com.sollero.core.dao.ClientDAO
import br.com.sollero.core.model.Client
import br.com.sollero.core.model.User
import br.com.caelum.stella.format.CNPJFormatter
import br.com.caelum.stella.format.CPFFormatter
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.activity_client.*
import kotlinx.android.synthetic.main.dialog_address.view.*
import kotlinx.android.synthetic.main.dialog_input.view.*

class ClientActivity : AppCompatActivity() {

    // Single mutable record shared by every dialog. Each dialog reads the field's current value
    // when it opens, so reopening a row shows the last confirmed value rather than an empty box.
    var client: Client = Client()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "Novo cliente"

        layout_select_name.setOnClickListener {
            // The label gets the text as typed, but `client` stores it upper-cased. Typing "ana"
            // shows "ana" on screen; reopening the dialog then shows "ANA", because the prefill
            // reads `client.NCliFor`.
            CustomDialog(this@ClientActivity, R.layout.dialog_input,
                    { view, dialog ->
                        view.text_value.hint = "Nome"
                        view.text_value.maxLength(250)
                        view.text_value.setText(client.NCliFor)
                        view.btnCancel.setOnClickListener {
                            dialog.cancel()
                        }
                        view.btnConfirm.setOnClickListener {
                            // The dialog is closed before the input is read. The inflated `view`
                            // can still be read afterwards, so the value is not lost.
                            dialog.dismiss()
                            val value: String = view.text_value.text.toString()
                            client_name.text = value
                            client.NCliFor = value.toUpperCase()
                        }
                    }, true).show()
        }

        layout_select_rg.setOnClickListener {
            CustomDialog(this@ClientActivity, R.layout.dialog_input,
                    { view, dialog ->
                        view.text_value.hint = "RG"
                        // The numeric keyboard is requested, and the RG is stored exactly as
                        // typed, with no upper-casing.
                        view.text_value.inputType = InputType.TYPE_CLASS_NUMBER
                        view.text_value.setText(client.RG)
                        view.text_value.maxLength(25)
                        view.btnCancel.setOnClickListener {
                            dialog.cancel()
                        }
                        view.btnConfirm.setOnClickListener {
                            dialog.dismiss()
                            val value: String = view.text_value.text.toString()
                            client_rg.text = value
                            client.RG = value
                        }
                    }, true).show()
        }

        layout_select_cpfcnpj.setOnClickListener {
            CustomDialog(this@ClientActivity, R.layout.dialog_input,
                    { view, dialog ->
                        view.text_value.hint = "CPF ou CNPJ"
                        view.text_value.inputType = InputType.TYPE_CLASS_NUMBER
                        view.text_value.setText(client.CpfCnpj)
                        view.text_value.maxLength(14)
                        // Assigning `filters` replaces the EditText's whole filter array. From
                        // this line on, the 18-character LengthFilter is the limit in force, which
                        // is exactly the length of a punctuated CNPJ such as 00.000.000/0000-00.
                        val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(18))
                        view.text_value.filters = filters
                        view.btnCancel.setOnClickListener {
                            dialog.cancel()
                        }
                        view.btnConfirm.setOnClickListener {
                            dialog.dismiss()

                            // Only dots and hyphens are stripped, so a slash stays in the string.
                            // The branch below is chosen purely by length: 14 characters means
                            // CNPJ, 11 means CPF. Any other length, including a pasted CNPJ that
                            // keeps its "/", leaves the text exactly as typed.
                            val tmpCpfCnpj = view.text_value.text.toString()
                                    .replace(".","")
                                    .replace("-","")

                            if (tmpCpfCnpj.length == 14) {
                                val cnpjFormat = CNPJFormatter()
                                val cnpjFormatted = cnpjFormat.format(tmpCpfCnpj)
                                view.text_value.setText(cnpjFormatted)
                            } else if (tmpCpfCnpj.length == 11) {
                                // For example, "12345678901" has 11 digits and is rewritten in the
                                // field as "123.456.789-01".
                                val cpfFormat = CPFFormatter()
                                val cpfFormatted = cpfFormat.format(tmpCpfCnpj)
                                view.text_value.setText(cpfFormatted)
                            }

                            // The value is read back from the EditText after formatting, so both
                            // the label and `client.CpfCnpj` hold the punctuated form, not the
                            // bare digits.
                            val value: String = view.text_value.text.toString()
                            client_cpfcnpj.text = value
                            client.CpfCnpj = value
                        }
                    }, true).show()
        }

        layout_select_ie.setOnClickListener {
            CustomDialog(this@ClientActivity, R.layout.dialog_input,
                    { view, dialog ->
                        view.text_value.hint = "IE"
                        view.text_value.inputType = InputType.TYPE_CLASS_NUMBER
                        // The IE is stored as typed, with no formatting or upper-casing, and is
                        // capped at 20 characters.
                        view.text_value.setText(client.IE)
                        view.text_value.maxLength(20)
                        view.btnCancel.setOnClickListener {
                            dialog.cancel()
                        }
                        view.btnConfirm.setOnClickListener {
                            dialog.dismiss()
                            val value: String = view.text_value.text.toString()
                            client_ie.text = value
                            client.IE = value
                        }
                    }, true).show()
        }

        layout_select_tel.setOnClickListener {
            CustomDialog(this@ClientActivity, R.layout.dialog_input,
                    { view, dialog ->
                        view.text_value.hint = "Telefone"
                        // The phone keyboard is requested. Upper-casing only affects letters, so a
                        // digits-only number is stored unchanged.
                        view.text_value.inputType = InputType.TYPE_CLASS_PHONE
                        view.text_value.setText(client.Fone1)
                        view.text_value.maxLength(40)
                        view.btnCancel.setOnClickListener {
                            dialog.cancel()
                        }
                        view.btnConfirm.setOnClickListener {
                            dialog.dismiss()
                            val value: String = view.text_value.text.toString()
                            client_tel.text = value
                            client.Fone1 = value.toUpperCase()
                        }
                    }, true).show()
        }

        layout_select_cel.setOnClickListener {
            CustomDialog(this@ClientActivity, R.layout.dialog_input,
                    { view, dialog ->
                        view.text_value.hint = "Celular"
                        view.text_value.inputType = InputType.TYPE_CLASS_PHONE
                        view.text_value.setText(client.Celu)
                        view.text_value.maxLength(40)
                        view.btnCancel.setOnClickListener {
                            dialog.cancel()
                        }
                        view.btnConfirm.setOnClickListener {
                            dialog.dismiss()
                            val value: String = view.text_value.text.toString()
                            client_cel.text = value
                            client.Celu = value.toUpperCase()
                        }
                    }, true).show()
        }

        layout_select_email.setOnClickListener {
            CustomDialog(this@ClientActivity, R.layout.dialog_input,
                    { view, dialog ->
                        view.text_value.hint = "E-mail"
                        // The email keyboard is requested, and the address is stored in its
                        // original case, unlike the name and address fields.
                        view.text_value.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        view.text_value.setText(client.Email)
                        view.text_value.maxLength(70)
                        view.btnCancel.setOnClickListener {
                            dialog.cancel()
                        }
                        view.btnConfirm.setOnClickListener {
                            dialog.dismiss()
                            val value: String = view.text_value.text.toString()
                            client_email.text = value
                            client.Email = value
                        }
                    }, true).show()
        }

        layout_select_address.setOnClickListener {
            CustomDialog(this@ClientActivity, R.layout.dialog_address,
                    { view, dialog ->
                        view.btnCancelAddress.setOnClickListener {
                            dialog.cancel()
                        }

                        // Every address field is prefilled from `client`, so a previously
                        // confirmed CEP reappears in its hyphenated form, e.g. "01310-100".
                        view.text_logradouro.setText(client.Logradouro)
                        view.text_numero.setText(client.Numero)
                        view.text_complemento.setText(client.Complemento)
                        view.text_bairro.setText(client.Bair)
                        view.text_cep.setText(client.CEP)
                        view.text_cidade.setText(client.Cid)
                        view.text_uf.setText(client.UF)

                        // Length caps are set for six of the seven inputs; `text_uf` gets no cap
                        // here.
                        view.text_cep.maxLength(19)
                        view.text_cidade.maxLength(250)
                        view.text_bairro.maxLength(230)
                        view.text_logradouro.maxLength(60)
                        view.text_numero.maxLength(10)
                        view.text_complemento.maxLength(50)

                        view.btnConfirmAddress.setOnClickListener {
                            // All seven fields are overwritten on confirm, including any left
                            // empty, so clearing a box clears the stored value.
                            dialog.dismiss()
                            client.Logradouro = view.text_logradouro.text.toString().toUpperCase()
                            client.Numero = view.text_numero.text.toString().toUpperCase()
                            client.Complemento = view.text_complemento.text.toString().toUpperCase()
                            client.Bair = view.text_bairro.text.toString().toUpperCase()
                            // The CEP is upper-cased first, and the length check below counts the
                            // raw text. "01310100" (8 characters) becomes "01310-100", while an
                            // input that already has a hyphen (9 characters) is kept as is.
                            client.CEP = view.text_cep.text.toString().toUpperCase()

                            // Format an 8-digit CEP as 00000-000
                            if (this.client.CEP.length == 8) {
                                client.CEP = this.client.CEP.substring(0, 5) + "-" + this.client.CEP.substring(5, 8)
                            }

                            client.Cid = view.text_cidade.text.toString().toUpperCase()
                            client.UF = view.text_uf.text.toString().toUpperCase()
                            // Only street, number and complement reach the label; district, CEP,
                            // city and UF are stored but not shown. With an empty complement the
                            // label ends in " - ".
                            client_address.text = "${this.client.Logradouro}, ${this.client.Numero} - ${this.client.Complemento}"
                        }

                    }, true).show()
        }
    }

    // Steps run in a fixed order: attach the user code, call setPessoa, then validate. A non-null
    // result from isValid is shown as a toast, and `return` leaves saveClient, since `let` is
    // inline, so nothing is inserted. The activity is finished only after insert completes. Any
    // exception thrown along the way (reading "currentUser", validation, the insert) is caught and
    // toasted, using its message or else its toString, and the screen stays open with the data
    // intact.
    private fun saveClient() {
        try {
            val currentUser: User = Hawk.get("currentUser")
            client.CUsuario = currentUser.cUsuario
            client.setPessoa()
            client.isValid()?.let { toast(it); return }
            ClientDAO(this).insert(client)
            finish()
        } catch (e: Exception) {
            toast(e.message ?: e.toString())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflates the menu that holds the `action_done` item handled below.
        menuInflater.inflate(R.menu.menu_client, menu)
        return super.onCreateOptionsMenu(menu)
    }

    // Up navigation goes through onBackPressed, which leaves without saving. The method returns
    // true for every item, including ones matched by neither branch, so the superclass handler is
    // never reached.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when {
            item != null && item.itemId == android.R.id.home -> {
                onBackPressed()
            }
            item != null && item.itemId == R.id.action_done -> {
                saveClient()
            }
        }
        return true
    }

}
