/*
 * Robolectric UI tests of client registration. The sale screen's client picker opens
 * ClientActivity, the form is filled through its value dialogs, and Done stores the client through
 * ClientDAO. Each test starts from cleared database singletons and Hawk values for an activated,
 * logged-in seller, and idleUntil drains the main looper while other work completes. The tests
 * also check how CPF/CNPJ text is formatted, the F or J person type chosen from it, and that a
 * client without a name is refused with a toast.
 */
package sollero.com.br.partnermobile

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import br.com.sollero.core.dao.ClientDAO
import br.com.sollero.core.dao.resetDatabaseSingletons
import br.com.sollero.core.model.Client
import br.com.sollero.core.model.User
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import sollero.com.br.partnermobile.utilities.DeviceUtils
import sollero.com.br.partnermobile.utilities.SaleController
import sollero.com.br.partnermobile.views.client.ClientActivity
import sollero.com.br.partnermobile.views.sale.SaleActivity
import java.text.SimpleDateFormat
import java.util.Date

/** Job 9: a new client registered from the sale's client picker, stored and picked at once. */
@RunWith(RobolectricTestRunner::class)
class ClientJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The state a finished setup, a login as JOAO and a successful activation leave. */
    @Before
    fun activatedSeller() {
        resetDatabaseSingletons()
        // Waits for DeviceUtils to have a UUID, because the key below is built from it.
        idleUntil { DeviceUtils.instance.deviceUuid() != null }
        // A ddMMyy date 30 days ahead: 30 × 86,400,000 ms.
        val future = SimpleDateFormat("ddMMyy").format(Date(System.currentTimeMillis() + 30L * 86400000))
        // validKey joins the UUID's last 4 characters and that 6-character date.
        Hawk.put("validKey", DeviceUtils.instance.deviceUuid()!!.takeLast(4) + future)
        Hawk.put("setup_finished", true)
        Hawk.put("setup_step", 1)
        Hawk.put("currentUser", User().apply { cUsuario = 7; nUsuario = "JOAO"; cCliFor = 55 })
    }

    /**
     * Runs the queued main-looper tasks until done is true, sleeping 20 ms between tries, and
     * fails the test after 5 s.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun newClientForm(): Activity = Robolectric.buildActivity(ClientActivity::class.java).setup().visible().get()

    /** Taps a field of the form and confirms the typed value in its dialog. */
    private fun type(form: Activity, field: Int, value: String) {
        form.findViewById<View>(field).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Sets the dialog's edit field and confirms it; the idle afterwards runs the UI work the
        // confirm queues.
        dialog.findViewById<EditText>(R.id.text_value).setText(value)
        dialog.findViewById<View>(R.id.btnConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun newClientFromThePickerIsStoredAndPickedAtOnce() {
        // A new sale must exist before SaleActivity starts.
        SaleController.instance.newSale()
        val sale = Robolectric.buildActivity(SaleActivity::class.java).setup().visible().get()
        sale.findViewById<View>(R.id.layout_select_client).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // Robolectric records the ClientActivity intent instead of launching it, so the form is
        // built from that intent below.
        picker.findViewById<View>(R.id.btn_new).performClick()

        val intent = shadowOf(sale).nextStartedActivity
        assertEquals(ClientActivity::class.java.name, intent.component!!.className)
        val form = Robolectric.buildActivity(ClientActivity::class.java, intent).setup().visible().get()
        type(form, R.id.layout_select_name, "Ana Souza")
        type(form, R.id.layout_select_cpfcnpj, "12345678901")
        shadowOf(form).clickMenuItem(R.id.action_done)
        assertTrue(form.isFinishing)

        // The picker is still open: searching "ana" now finds the new client.
        picker.findViewById<EditText>(R.id.search_input).setText("ana")
        picker.findViewById<View>(R.id.btn_search).performClick()
        val list = picker.findViewById<RecyclerView>(R.id.rview_search)
        // Waits until the adapter has one row and a view holder is laid out for it, so there is a
        // view to tap.
        idleUntil { list.adapter?.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // The name is stored in upper case, and the 11-digit CPF gains dots and a dash.
        assertEquals("ANA SOUZA", SaleController.instance.getSale().NCliFor)
        assertEquals("123.456.789-01", SaleController.instance.getSale().CPF)
        // With 11 digits the client is stored as a person, F.
        assertEquals("F", ClientDAO(app).search("ANA").single().Pessoa)
    }

    @Test
    fun cpfOrCnpjIsFormattedAsTypedAndDecidesPersonOrCompany() {
        val form = newClientForm()
        val label = form.findViewById<TextView>(R.id.client_cpfcnpj)
        // A CPF typed already formatted keeps its formatting.
        type(form, R.id.layout_select_cpfcnpj, "123.456.789-01")
        assertEquals("123.456.789-01", label.text.toString())
        // Seven digits are neither a CPF nor a CNPJ length and stay as typed.
        type(form, R.id.layout_select_cpfcnpj, "1234567")
        assertEquals("1234567", label.text.toString())
        // 14 digits are formatted as a CNPJ.
        type(form, R.id.layout_select_cpfcnpj, "12345678000190")
        assertEquals("12.345.678/0001-90", label.text.toString())
        type(form, R.id.layout_select_name, "Loja Azul")
        shadowOf(form).clickMenuItem(R.id.action_done)
        // A client with a 14-digit CNPJ is stored as J.
        assertEquals("J", ClientDAO(app).search("LOJA AZUL").single().Pessoa)

        fun pessoa(cpfCnpj: String) = Client().apply { CpfCnpj = cpfCnpj; setPessoa() }.Pessoa
        assertEquals("F", pessoa("12345678901"))
        assertEquals("F", pessoa("123.456.789-01"))
        assertEquals("J", pessoa("12.345.678/0001-90"))
        // An empty CpfCnpj also gives J, so in these cases F comes only from 11 digits.
        assertEquals("J", pessoa(""))
    }

    @Test
    fun aClientWithoutNameIsNotStored() {
        val form = newClientForm()
        type(form, R.id.layout_select_cpfcnpj, "12345678901")
        shadowOf(form).clickMenuItem(R.id.action_done)
        // With no name, the form shows this toast, stays open and stores nothing.
        assertEquals("O Nome do cliente não pode ser vazio", ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)
        assertTrue(ClientDAO(app).search("").isEmpty())
    }
}
