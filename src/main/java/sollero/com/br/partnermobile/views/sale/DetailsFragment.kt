/*
 * Shows and edits the header of the current sale: client, COI, branch and observation text. Each
 * selection row opens a CustomDialog with a search handler. The chosen item is stored in
 * SaleController.instance, and its name is written to the matching TextView. setDataToView reads
 * the sale back on onStart and whenever the fragment becomes visible, so the labels follow changes
 * made elsewhere. The DAOs created in onCreateView must exist before it can turn codes into names.
 */
package sollero.com.br.partnermobile.views.sale

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.utilities.CustomDialog
import sollero.com.br.partnermobile.utilities.SaleController
import sollero.com.br.partnermobile.utilities.currentUser
import sollero.com.br.partnermobile.utilities.toast

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import br.com.sollero.core.dao.ClientDAO
import br.com.sollero.core.dao.CoiDAO
import br.com.sollero.core.dao.FilialDAO
import br.com.sollero.core.dao.KeyDAO
import br.com.sollero.core.extensions.runWithContext
import br.com.sollero.core.extensions.tryRun
import br.com.sollero.core.model.Branch
import br.com.sollero.core.model.Client
import br.com.sollero.core.model.Coi

import co.metalab.asyncawait.async

import com.velnevia.infrastructure.util.AppDatabase

import kotlinx.android.synthetic.main.fragment_sale_details.view.*

class DetailsFragment : Fragment() {
    var filiais : List<Int>? = null
    var coiDAO: CoiDAO? = null
    var filialDAO: FilialDAO? = null
    // One watcher, so a restart does not add it twice.
    private val obsWatcher = ObsTextWatcher()
    // Builds the view, creates the DAOs, wires the three selection rows and the name button, then
    // fills in the branch and observation text. setDataToView later replaces this branch text when
    // the sale already has a branch code.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_sale_details, container, false)

        // If these DAOs stay null, the safe calls in setDataToView leave the COI and branch labels
        // as they are.
        runWithContext(context) { ctx ->
            coiDAO = CoiDAO(ctx)
            filialDAO = FilialDAO(ctx)
        }

        with(v) {
            layout_select_client.setOnClickListener {
                // The callback updates the sale first and then the label, so the controller and
                // the screen agree after each pick.
                selectClient(fun(it: Client){
                    SaleController.instance.selectClient(it)
                    client.text = it.NCliFor
                })
            }
            layout_select_coi.setOnClickListener {
                selectCoi(fun(it : Coi){
                    SaleController.instance.selectCoi(it.cCoi)
                    coi.text = it.nCoi

                })
            }
            layout_select_filial.setOnClickListener {
                selectFilial(fun(it: Branch){
                    SaleController.instance.selectFilial(it.cEmpr)
                    filial.text = it.nEmpr
                })
            }
            val branch = FilialDAO(context).filiais.find { it.cEmpr == 1 }
            filial.text = branch?.nEmpr
            obs.setText(SaleController.instance.getSale().Obs)

            btn_edit_name.setOnLongClickListener {
                this@DetailsFragment.context?.let { it.toast(getString(R.string.edit_client_name))}
                 true
            }

            // The listener keeps the root view so that the dialog can write the new name into this
            // fragment's client field.
            btn_edit_name.setOnClickListener(DetailsFragment.EditClientNameClickListener(this@DetailsFragment, v))

        }
        // Without this, onCreateOptionsMenu is not called and the installment actions would stay
        // visible on this screen.
        setHasOptionsMenu(true)
        return v
    }

    private fun selectFilial(result : (branch: Branch) -> Unit){
        val build = CustomDialog(activity, R.layout.dialog_search, SelectFilialSearch(this, result))
        build.show()
    }


    private fun selectCoi(result: (coi: Coi) -> Unit){
        val build = CustomDialog(activity, R.layout.dialog_search, SelectCoiSearch(this, result))
        build.show()
    }
    private fun selectClient(result: (client: Client) -> Unit){
        val build = CustomDialog(activity, R.layout.dialog_search, SelectClientSearch(this, result))
        build.show()
    }

    // Passes the query to SearchClientTask through async; result receives the list that task
    // produces.
    fun searchClient(filter: String, result: (list: List<Client>) -> Unit, ctx: Context){
        val dao = ClientDAO(ctx)
        async(SearchClientTask(dao, filter, result))
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        val actionRoundInstallment = menu?.findItem(R.id.action_round_installment)
        val actionCleanInstallment = menu?.findItem(R.id.action_clean_installment)

        actionRoundInstallment?.isVisible = false
        actionCleanInstallment?.isVisible = false
    }

    override fun onStart() {
        super.onStart()
        setDataToView()
        // removeTextChangedListener does nothing when the watcher is not registered, so the first
        // start works as well as later ones.
        view?.findViewById<EditText>(R.id.obs)?.apply {
            removeTextChangedListener(obsWatcher)
            addTextChangedListener(obsWatcher)
        }
    }


    // Refreshing each time the fragment becomes visible picks up sale changes made while it was
    // hidden. When this runs before a view exists, the safe calls in setDataToView make it a
    // no-op.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            setDataToView()
        }
    }

    // Writes only fields that have data: an empty client name or a zero branch code leaves the
    // current text. A zero COI code falls back to a default instead.
    private fun setDataToView() = tryRun{
        val venda = SaleController.instance.getSale()
        with(venda){
            if (NCliFor.isNotEmpty()){
                view?.findViewById<TextView>(R.id.client)?.text = NCliFor
            }

            if (CCoi != 0){
                view?.findViewById<TextView>(R.id.coi)?.text = coiDAO?.getCoi(CCoi)?.nCoi
            } else if (view != null) {
                with(view!!.context) {
                    // key 129 holds the default COI code; 0 falls back to 1
                    val coi = KeyDAO(this).getChave(129)
                    // Dados is parsed as an integer, so a non-numeric value throws
                    // NumberFormatException here.
                    val numberCoi = coi.Dados.toInt()
                    // For example, Dados "0" looks up COI 1 and Dados "7" looks up COI 7.
                    view?.findViewById<TextView>(R.id.coi)?.text = coiDAO?.getCoi(if (numberCoi == 0) {1} else {numberCoi})?.nCoi
                }
            }
            if (CFil != 0){
                view?.findViewById<TextView>(R.id.filial)?.text = filialDAO?.getFilial(CFil)?.nEmpr
            } else {
                // Without a branch code, the branch label keeps its value and only filiais is
                // loaded from the user's record. Nothing is loaded when there is no view or no
                // current user.
                val user = currentUser()
                view?.let {
                    user?.let {
                        filiais = AppDatabase.getInstance(view!!.context!!).usuarioDAO().get(it.cUsuario).filiais
                    }
                }
            }
            if (Obs.isNotEmpty()){
            }
            // The status card is shown only when the sale has a message and Editar is true.
            // Nothing here hides it again.
            if (Mensagem.isNotEmpty() && Editar){
                view?.findViewById<CardView>(R.id.card_status)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.status_message)?.text = Mensagem
            }

        }
    }

    // Holds the fragment for its activity and the root view for the client field. It passes itself
    // to the dialog so the dialog can reach that view.
    class EditClientNameClickListener(val fragment: DetailsFragment, val view: View): View.OnClickListener{
        override fun onClick(v: View?) {
            val venda = SaleController.instance.getSale()

            val build = CustomDialog(fragment.activity, R.layout.dialog_edit_text, EditClientNameDialog(this, venda))
            build.show()
        }
    }
}
