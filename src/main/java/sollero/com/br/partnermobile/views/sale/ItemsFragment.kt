/*
 * Shows and edits the product lines of the sale held by the SaleController singleton, as one page
 * of a ViewPager in the sale screen. New lines come from a search dialog: typed text or a barcode
 * runs a background ProductDAO search, and a chosen product opens an edit panel inside the same
 * dialog. The panel checks quantity and price against stock and validation rules, then hands the
 * line to addItem. addItem updates the controller, the adapter, the empty state and the totals.
 * Every step reads the sale fresh from SaleController, so changes made on other pages show up
 * whenever this page becomes visible again.
 */
package sollero.com.br.partnermobile.views.sale

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.adapters.SaleItemAdapter
import sollero.com.br.partnermobile.utilities.CustomDialog
import sollero.com.br.partnermobile.utilities.SaleController
import sollero.com.br.partnermobile.utilities.currentUser
import sollero.com.br.partnermobile.utilities.getEstoqueLocal
import sollero.com.br.partnermobile.utilities.snack
import sollero.com.br.partnermobile.utilities.toDouble
import sollero.com.br.partnermobile.utilities.toast

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatDialog
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import br.com.sollero.core.dao.KeyDAO
import br.com.sollero.core.dao.ProductDAO
import br.com.sollero.core.extensions.initialize
import br.com.sollero.core.extensions.runWithContext
import br.com.sollero.core.extensions.toCurrency
import br.com.sollero.core.model.KeySys
import br.com.sollero.core.model.Product
import br.com.sollero.core.model.VendaItem

import co.metalab.asyncawait.async

import com.velnevia.infrastructure.entities.Venda
import com.velnevia.infrastructure.util.AppDatabase

/**
 * itemAdapter is shared by the list on this page and by the add and edit paths, which notify it
 * after each change.
 */
class ItemsFragment : Fragment() {
    var itemAdapter: SaleItemAdapter? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val viewSale = inflater.inflate(R.layout.fragment_sale_items, container, false)
        val sale = SaleController.instance.getSale()
        // The block gets the fragment's context; the adapter given to the RecyclerView below is
        // whatever itemAdapter holds once this block has run.
        runWithContext(context, {
            val itensPendentes = AppDatabase.getInstance(it).vendaDAO().allEditableStatus(sale.Doc)
            AdapterFactory(this, sale)(it)
        })
        viewSale.findViewById<RecyclerView>(R.id.rview_sale_itens).initialize(true)
        viewSale.findViewById<RecyclerView>(R.id.rview_sale_itens).adapter = itemAdapter
        viewSale.findViewById<FloatingActionButton>(R.id.fab_add).setOnClickListener {
            // A CFil of 0 counts as no branch chosen, so the user is sent back to the first page
            // with a toast instead of the dialog opening.
            if (SaleController.instance.getSale().CFil != 0) {
                showProductDialog(viewSale.context).show()
            } else {
                activity?.findViewById<ViewPager>(R.id.sale_view_pager)?.run {
                    setCurrentItem(0, true)
                }
                activity?.toast("Você precisa selecionar a filial antes de adicionar um item.")
            }
        }

        // Needed so that onCreateOptionsMenu is called and can hide the installment actions on
        // this page.
        setHasOptionsMenu(true)
        viewSale.findViewById<TextView>(R.id.dialogDescAcresc).setOnClickListener(OpenDescAcrescDialog(this, viewSale))

        return viewSale
    }

    /**
     * The ViewPager keeps this page alive while others edit the sale, so the list, empty state and
     * subtotal are refreshed each time it becomes visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            val sale = SaleController.instance.getSale()
            itemAdapter?.notifyDataSetChanged()
            setEmpty(sale.Produtos.isEmpty())
            setTotal()

        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        // Either item may be missing from the inflated menu, so each is hidden only when found.
        val installmentMenu = menu?.findItem(R.id.action_round_installment)
        val cleanerMenu = menu?.findItem(R.id.action_clean_installment)
        if (installmentMenu != null) installmentMenu.isVisible = false
        if (cleanerMenu != null) cleanerMenu.isVisible = false
    }

    @SuppressLint("SetTextI18n")
    fun editarItem(ctx: Context, view: View, sItem: VendaItem, vendasPendentes: List<Venda>, sale: Venda, dialog: AppCompatDialog, agregar: Boolean) {
        setProductOverview(true, view)
        val item = ProductDAO(ctx).getProduct(sItem.cProd)
        // For example, with 5 units taken by pending sales, 3 and 2 units of this product already
        // in this sale, and 2 of them being edited, estoqueLocal becomes 5 + 5 - 2 = 8.
        var estoqueLocal = getEstoqueLocal(item.CProd, vendasPendentes)
        // stock already taken by this sale, except the quantity of the item being edited
        estoqueLocal += SaleController.instance.getSale().Produtos.filter {
            it.cProd == item.CProd
        }.map {
            it.quant
        }.fold(0.0, { acc, i ->
            acc + i
        })
        estoqueLocal -= sItem.quant
        view.findViewById<EditText>(R.id.title).setText(item.NProd)
        // The minimum price depends on a system key loaded through getChave.
        view.findViewById<TextView>(R.id.min_value).text = "Valor mínimo: ${item.getVMin(getChave(ctx, 197)).toCurrency()}"
        view.findViewById<TextView>(R.id.quantity_available).text = "Estoque: ${item.getEstoqueFisico(sale.CFil, estoqueLocal)}"
        view.findViewById<EditText>(R.id.quantity_input).setText(sItem.quant.toString())
        view.findViewById<EditText>(R.id.price_input).setText(sItem.vUn1.toString())
        val _title = view.findViewById<EditText>(R.id.title)
        val _quantity = view.findViewById<EditText>(R.id.quantity_input)
        val _price = view.findViewById<EditText>(R.id.price_input)
        // The name field can be edited only for products flagged AEspec.
        _title.isEnabled = item.AEspec
        // Both watchers recompute the line total on every keystroke from the current text of both
        // fields, so it doesn't matter which one changed.
        _quantity.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                view.findViewById<TextView>(R.id.sale_item_total).text = item.getTotal(view.findViewById<EditText>(R.id.quantity_input).text.toDouble(), view.findViewById<EditText>(R.id.price_input).text.toDouble()).toCurrency()
            }

        })
        _price.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                view.findViewById<TextView>(R.id.sale_item_total).text = item.getTotal(view.findViewById<EditText>(R.id.quantity_input).text.toDouble(), view.findViewById<EditText>(R.id.price_input).text.toDouble()).toCurrency()
            }

        })
        // Sets the first total, because the watchers fire only when the text changes later.
        view.findViewById<TextView>(R.id.sale_item_total).text = item.getTotal(_quantity.text.toDouble(), _price.text.toDouble()).toCurrency()
        // Confirm builds a fresh VendaItem from the fields instead of changing sItem, so nothing
        // is altered until validation passes.
        view.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            val price = _price.text.toDouble()
            val quant = _quantity.text.toDouble()
            val nome = _title.text.toString()
            val eItem = VendaItem()
            eItem.cProd = item.CProd
            eItem.quant = quant
            eItem.vTot = item.getTotal(eItem.quant, price)
            eItem.setValUn(price)
            eItem.nProd = nome
            // isValid returns null when the line is acceptable, or otherwise a message that is
            // shown as a snackbar while the dialog stays open.
            val message = eItem.isValid(item, sale.CFil, view.context, currentUser(), estoqueLocal)
            if (message == null) {
                // Drops sItem from the adapter's list, then adds the rebuilt line through addItem
                // with agregar false.
                itemAdapter?.itens?.remove(sItem)
                itemAdapter?.notifyDataSetChanged()
                addItem(eItem, false)
                dialog.dismiss()
            } else {
                view.snack(message)
            }
        }
        // Back hides the product panel and shows the search field and results again, leaving the
        // dialog open.
        view.findViewById<ImageButton>(R.id.dialog_back).setOnClickListener {
            setProductOverview(false, view)
        }
    }

    /**
     * Loads a system key by its number through KeyDAO.
     */
    fun getChave(context: Context, chave: Int): KeySys {
        return KeyDAO(context).getChave(chave)
    }

    @SuppressLint("SetTextI18n")
    fun showProductDialog(ctx: Context, barcode: String? = null, vendaItem: VendaItem? = null) =
            CustomDialog(activity, R.layout.dialog_search_product, ProductDialog(this, vendaItem, ctx, barcode))

    /**
     * Builds the search dialog: typed text or a barcode finds products, and a tap on a result
     * opens editarItem inside the same dialog.
     */
    private fun showSearchDialog(ctx: Context, barcode: String? = null, vendaItem: VendaItem? = null): CustomDialog {
        return CustomDialog(activity, R.layout.dialog_search_product, { _, dialog -> with(dialog) {
            val sale = SaleController.instance.getSale()
            // Other editable sales with this document are loaded once, when the dialog is built,
            // and reused for every stock check made from it.
            val itensPendentes = AppDatabase.getInstance(ctx).vendaDAO().allEditableStatus(sale.Doc)
            val dialogView = findViewById<View>(R.id.dialog_session_top)!!
            val searchField = findViewById<EditText>(R.id.search_input)!!
            // Results are wrapped as bare VendaItems that carry only code and name; the product
            // itself is loaded again in editarItem.
            val showResult = { products: List<Product> ->
                findViewById<RecyclerView>(R.id.rview_itens)!!.adapter = SaleItemAdapter(ctx, products.map { product ->
                    VendaItem().apply {
                        cProd = product.CProd
                        nProd = product.NProd
                    }
                }.toMutableList(), { item: VendaItem ->
                    editarItem(ctx, dialogView, item, itensPendentes, sale, this, false)
                })
            }
            findViewById<RecyclerView>(R.id.rview_itens)!!.initialize(true)
            searchField.requestFocus()
            searchField.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // Searches can finish out of order; only one for the text still typed is shown.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val text = s.toString()
                    search(text, { if (searchField.text.toString() == text) showResult(it) }, ctx)
                }

            })
            // An existing line goes straight to the edit panel; a barcode instead starts a search
            // with a progress bar until the results arrive.
            if (vendaItem != null) {
                editarItem(ctx, dialogView, vendaItem, itensPendentes, sale, this, false)
            } else if (barcode != null) {
                setLoading(true, dialogView)
                search(barcode, { products ->
                    setLoading(false, dialogView)
                    showResult(products)
                }, ctx)
            }
        }})
    }

    /**
     * With agregar the controller's setItem is used, otherwise addItem; the controller calls back
     * when it is done so the list redraws.
     */
    fun addItem(saleItem: VendaItem, agregar: Boolean = false) {
        if (agregar) {
            SaleController.instance.setItem(saleItem) {
                itemAdapter?.notifyDataSetChanged()
            }
        } else {
            SaleController.instance.addItem(saleItem) {
                itemAdapter?.notifyDataSetChanged()
            }
        }
        setEmpty(false)
        setTotal()
        // Keeps the sale's document value equal to the controller's total after each change.
        SaleController.instance.setVDoc(SaleController.instance.getTotal())
    }

    /**
     * await runs the DAO query off the main thread, and the rest of the async block resumes on it,
     * so result can update views.
     */
    fun search(filter: String, result: (List<Product>) -> Unit, ctx: Context) {
        async {
            val products = await { ProductDAO(ctx).search(filter) }
            result(products)
        }
    }

    /**
     * Shows the controller's subtotal; when the fragment has no view, the safe calls make this do
     * nothing.
     */
    fun setTotal() {
        view?.findViewById<TextView>(R.id.text_total_items)?.apply {
            text = SaleController.instance.getSubTotal().toCurrency()
        }
    }

    /**
     * Shows either the empty placeholder or the list, never both; view defaults to this fragment's
     * own view, and a null view does nothing.
     */
    fun setEmpty(isEmpty: Boolean, view: View? = getView()) {
        if (!isEmpty) {
            view?.findViewById<RelativeLayout>(R.id.empty_items)?.visibility = View.GONE
            view?.findViewById<RecyclerView>(R.id.rview_sale_itens)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<RelativeLayout>(R.id.empty_items)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.rview_sale_itens)?.visibility = View.GONE
        }
    }

    /**
     * While loading, only the progress bar shows; afterwards the search field and results show,
     * and the product panel stays hidden in both cases.
     */
    fun setLoading(isLoading: Boolean, view: View) {
        if (isLoading) {
            view.findViewById<ProgressBar>(R.id.search_progress).visibility = View.VISIBLE
            view.findViewById<RelativeLayout>(R.id.layout_search).visibility = View.GONE
            view.findViewById<RecyclerView>(R.id.rview_itens).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.layout_product_overview).visibility = View.GONE
        } else {
            view.findViewById<ProgressBar>(R.id.search_progress).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.layout_search).visibility = View.VISIBLE
            view.findViewById<RecyclerView>(R.id.rview_itens).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.layout_product_overview).visibility = View.GONE
        }
    }

    /**
     * Switches the dialog between the product panel and the search field with its results; the
     * progress bar is hidden either way.
     */
    fun setProductOverview(isVisualizing: Boolean, view: View) {
        if (isVisualizing) {
            view.findViewById<ProgressBar>(R.id.search_progress).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.layout_search).visibility = View.GONE
            view.findViewById<RecyclerView>(R.id.rview_itens).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.layout_product_overview).visibility = View.VISIBLE
        } else {
            view.findViewById<ProgressBar>(R.id.search_progress).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.layout_search).visibility = View.VISIBLE
            view.findViewById<RecyclerView>(R.id.rview_itens).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.layout_product_overview).visibility = View.GONE
        }
    }
}
