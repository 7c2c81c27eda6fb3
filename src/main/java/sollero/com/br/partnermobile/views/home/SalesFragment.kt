/*
 * Shows locally stored sales ordered by status, and lets the user open, create, search or remove
 * them, reloading when a synchronization finishes. Tapping a sale puts it and its client's Parc
 * into the shared SaleController before SaleActivity opens, and the add button asks that
 * controller for a new sale instead. loadItens is the only code that fills the adapter; it runs
 * when the view is created, on every onStart, after a search and on SYNC_FINISHED. The fragment is
 * registered on EventBus only between onStart and onStop, so sync events are handled only while it
 * is started.
 */
package sollero.com.br.partnermobile.views.home

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.adapters.SaleAdapter
import sollero.com.br.partnermobile.eventbus.SetupBusEvent
import sollero.com.br.partnermobile.services.SynchronizationService
import sollero.com.br.partnermobile.utilities.CustomDialog
import sollero.com.br.partnermobile.utilities.SaleController
import sollero.com.br.partnermobile.utilities.SimpleItemTouchHelperCallback
import sollero.com.br.partnermobile.views.sale.SaleActivity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import br.com.sollero.core.dao.ClientDAO
import br.com.sollero.core.extensions.initialize
import br.com.sollero.core.extensions.runWithContext
import com.velnevia.infrastructure.entities.Lixeira
import com.velnevia.infrastructure.entities.Venda
import com.velnevia.infrastructure.util.AppDatabase
import com.google.gson.Gson
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_sales.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SalesFragment : Fragment() {

    /**
     * The adapter is built with the fragment, but its callbacks use context!!, so they must only
     * fire while the fragment is attached.
     */
    private val adapter = SaleAdapter(
        clickListener = { venda ->
            SaleController.instance.setSale(venda)
            SaleController.instance.setParc(ClientDAO(context!!).get(venda.CCliFor).Parc)

            val intent = Intent(activity, SaleActivity::class.java)
            startActivity(intent)
        },
        removeItem = { venda ->
            AppDatabase.getInstance(context!!).also {
                // The sale is saved as Gson JSON under the "PENDING_SALE" tag in the trash table
                // before the row is deleted, so its data is kept after the removal.
                it.lixeiraDAO().insert(Lixeira(0, "PENDING_SALE", Gson().toJson(venda)))
                it.vendaDAO().remove(venda)
            }
        }
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_sales, container, false)

        view.rview_sales.initialize(false, false)
        view.rview_sales.adapter = adapter

        view.fab_add.setOnClickListener {
            // No sale is passed here, unlike an item tap, so SaleActivity starts from whatever
            // newSale leaves in the controller.
            SaleController.instance.newSale()
            startActivity(Intent(activity, SaleActivity::class.java))
        }
        runWithContext(context) {
            loadItens()
        }

        ItemTouchHelper(
            SimpleItemTouchHelperCallback(
                adapter,
                view.context
            )
        ).attachToRecyclerView(view.rview_sales)

        return view
    }

    /**
     * The same filter goes to allStatus for all four statuses; the default "%" and the search's
     * "%text%" have the shape of SQL LIKE patterns, so typing "ana" sends "%ana%".
     */
    fun loadItens(filter: String = "%") {

        runWithContext(context) {
            val vendaDAO = AppDatabase.getInstance(it).vendaDAO()
            val pendente = vendaDAO.allStatus("pedido pendente", filter)
            val falha = vendaDAO.allStatus("falha no pedido", filter)
            val espera = vendaDAO.allStatus("aguardando envio", filter)
            val finalizado = vendaDAO.allStatus("pedido finalizado", filter)
            // Groups are appended as pending, failed, waiting, then finished, each newest DEmis
            // first. Two pending sales and one finished one give: newer pending, older pending,
            // finished.
            val vendas = ArrayList<Venda>()
            vendas.addAll(pendente.sortedByDescending {
                it.DEmis
            })
            vendas.addAll(falha.sortedByDescending {
                it.DEmis
            })
            vendas.addAll(espera.sortedByDescending {
                it.DEmis
            })
            vendas.addAll(finalizado.sortedByDescending {
                it.DEmis
            })
            adapter.setData(vendas)
            // Loading ends here, so the spinner is hidden and the list shown again. Called from
            // onCreateView the fragment has no view yet, and onStart loads again.
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            view?.findViewById<RecyclerView>(R.id.rview_sales)?.visibility = View.VISIBLE
        }

    }

    /**
     * MAIN thread mode makes the handler run on the UI thread, which the view changes here need;
     * view!! assumes the view still exists when the event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SetupBusEvent) {

        when (event.status) {
            SetupBusEvent.Status.SYNC_FINISHED -> {
                loadItens()
                view!!.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                view!!.findViewById<RecyclerView>(R.id.rview_sales)?.visibility = View.VISIBLE
            }
            else -> {}
        }

    }

    override fun onStart() {
        // Registration happens before super.onStart and is undone in onStop, so the fragment is
        // never left registered after it stops.
        EventBus.getDefault().register(this)
        super.onStart()
        setHasOptionsMenu(true)

        runWithContext(context) {
            loadItens()
        }
    }


    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId) {
            R.id.action_search -> {
                // The search dialog shows the spinner and hides the list, loads with the typed
                // text wrapped in wildcards, then closes; loadItens reverses the visibility when
                // it is done.
                CustomDialog(activity,
                    R.layout.dialog_search,
                    result =  { view, dialog ->
                        view.findViewById<ImageButton>(R.id.btn_search).setOnClickListener {
                            val edittext = view.findViewById<EditText>(R.id.search_input)

                            val temp = edittext.text.toString()
                            // this@SalesFragment is needed because the lambda's own view parameter
                            // is the dialog's layout.
                            this@SalesFragment.view!!.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                            this@SalesFragment.view!!.findViewById<RecyclerView>(R.id.rview_sales)?.visibility = View.GONE
                            runWithContext(context) {
                                loadItens("%${temp}%")
                            }
                            dialog.dismiss()
                        }
                    }
                ).show()
            }
            // The list stays hidden until the service's SYNC_FINISHED event reloads it and shows
            // it again.
            R.id.action_sync -> {
                view!!.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.rview_sales)?.visibility = View.GONE
                val intent = Intent(context, SynchronizationService::class.java)
                intent.putExtra("SYNC_MODULE","PENDING_SALES")
                context?.startService(intent)
            }
        }

        // true is returned for any item id, including ones not handled above.
        return true
    }

    /**
     * The shared main menu is inflated, then sync, settings and logout are removed from it.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.main,menu)
        menu?.removeItem(R.id.action_sync)
        menu?.removeItem(R.id.action_settings)
        menu?.removeItem(R.id.action_logout)
    }
}
