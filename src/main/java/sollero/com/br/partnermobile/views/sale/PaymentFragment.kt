/*
 * Installment state lives in the SaleController singleton; this fragment edits it and then calls
 * refresh, which copies the sale's installments into the adapter and rewrites the form name,
 * remaining value and installed total. Removing, picking a form, adding, rounding and clearing
 * each follow that edit-then-refresh order. While started, the fragment is registered on the
 * default EventBus, so a PaymentBus event also runs refresh on the main thread.
 */
package sollero.com.br.partnermobile.views.sale

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.adapters.InstallmentAdapter
import sollero.com.br.partnermobile.utilities.SaleController
import sollero.com.br.partnermobile.utilities.toCurrency

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.sollero.core.dao.FormaDAO
import br.com.sollero.core.extensions.initialize

import com.velnevia.infrastructure.entities.Forma
import com.velnevia.infrastructure.entities.VendaParcela

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.Calendar

/**
 * The sale's installments: the payment form for new ones, adding the remaining value, removing,
 * rounding and clearing them.
 */
class PaymentFragment : Fragment() {

    /** Posted by SaleActivity each time this page is shown. */
    class PaymentBus

    /**
     * Created once with the fragment and attached to each new RecyclerView in onCreateView;
     * refresh supplies its items.
     */
    private val adapter = InstallmentAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_payment, container, false)
        view.findViewById<RecyclerView>(R.id.rview_installments).initialize()
        view.findViewById<RecyclerView>(R.id.rview_installments).adapter = adapter
        adapter.addOnClickListener { parcela, _ ->
            AlertDialog.Builder(view.context)
                    .setMessage("Remover a parcela de ${parcela.Valor.toCurrency()}?")
                    .setPositiveButton("Remover") { _, _ ->
                        SaleController.instance.removeParcela(parcela)
                        // Without this refresh the list and both totals would keep showing the
                        // removed installment.
                        refresh()
                    }
                    .setNegativeButton("Cancelar", null)
                    .show()
        }
        view.findViewById<View>(R.id.layout_select_forma).setOnClickListener { selectForma() }
        view.findViewById<View>(R.id.btn_add_installment).setOnClickListener { addInstallment() }
        setHasOptionsMenu(true)
        return view
    }

    private fun selectForma() {
        // Read fresh each time the picker opens; the tapped index maps straight back into this
        // list because the names are built from it in the same order.
        val formas = FormaDAO(context!!).formas
        AlertDialog.Builder(context!!)
                .setItems(formas.map { it.NForma }.toTypedArray()) { _, index ->
                    val it = formas[index]
                    // A copy of the chosen form is stored on the controller, and addInstallment
                    // later reads its Dias and NForma from there.
                    SaleController.instance.forma = Forma(it.Id, it.NForma, it.Dias, it.TVD)
                    refresh()
                }
                .show()
    }

    /** Adds one installment of the value still open, due after the chosen form's days. */
    private fun addInstallment() {
        val sc = SaleController.instance
        val remaining = sc.getRemainingValue()
        // Nothing is added when the open value is zero or negative, for example once the
        // installments already cover the total.
        if (remaining <= 0) return
        val due = Calendar.getInstance()
        // Calendar.add rolls over into later months: with Dias 30, a sale on the 10th of a 31-day
        // month falls due on the 9th of the next month.
        due.add(Calendar.DAY_OF_MONTH, sc.forma.Dias)
        sc.addParcelas(VendaParcela(0, due.time, remaining, if (sc.forma.NForma.isEmpty()) "CARTEIRA" else sc.forma.NForma))
        sc.setParcelas(sc.getSale().Parcelas)
        refresh()
    }

    /** Whole values for every installment but the last, which takes what is left of the total. */
    private fun roundInstallments() {
        val sc = SaleController.instance
        val parcelas = sc.getSale().Parcelas
        if (parcelas.isEmpty()) return
        val total = sc.getTotal()
        // dropLast(1) builds a new list but holds the same installment objects, so flooring their
        // Valor edits the sale's installments in place.
        parcelas.dropLast(1).forEach { it.Valor = Math.floor(it.Valor) }
        // For a total of 100.00 split as 33.33 three times, the first two become 33.00 and the
        // last gets round((100 - 66) * 100) / 100 = 34.00; with a single installment it receives
        // the whole total.
        parcelas.last().Valor = Math.round((total - parcelas.dropLast(1).sumByDouble { it.Valor }) * 100) / 100.0
        sc.setParcelas(parcelas)
        refresh()
    }

    private fun refresh() {
        val sc = SaleController.instance
        adapter.setItems(sc.getSale().Parcelas)
        // When no view exists the safe calls skip the labels, while the adapter still receives the
        // current list.
        view?.findViewById<TextView>(R.id.forma)?.text = sc.forma.NForma
        view?.findViewById<TextView>(R.id.text_remaining)?.text = sc.getRemainingValue().toCurrency()
        view?.findViewById<TextView>(R.id.text_total)?.text = sc.totalParcelado.toCurrency()
    }

    /**
     * MAIN delivers the event on the UI thread, where refresh may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShown(event: PaymentBus) = refresh()

    override fun onStart() {
        super.onStart()
        // Registration is paired with unregister in onStop, so events arrive only while started;
        // refresh also runs on each start to show the controller's current state.
        EventBus.getDefault().register(this)
        refresh()
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // The two items come from a menu this fragment does not inflate; if they are absent, the
        // safe calls do nothing.
        menu?.findItem(R.id.action_round_installment)?.isVisible = true
        menu?.findItem(R.id.action_clean_installment)?.isVisible = true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_round_installment -> roundInstallments()
            R.id.action_clean_installment -> {
                SaleController.instance.limparParcelas()
                refresh()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Returning true marks both actions as handled, so the click is not passed to other
        // handlers.
        return true
    }
}
