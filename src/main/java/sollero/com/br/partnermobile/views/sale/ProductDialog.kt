/*
 * Sets up the product-picking screen of a sale inside a dialog view. Invoking it wires a product
 * list, a search button and a scan button. Tapping a product, or arriving with a barcode, switches
 * the view to the product overview and fills the item form from that product, using stock read
 * from the editable sales. Confirm then validates a new VendaItem and hands it to the fragment. A
 * vendaItem given at construction, or an existing sale item chosen in an alert, is instead loaded
 * through fragment.editarItem. The sale comes from the SaleController singleton, and every widget
 * is looked up again on the same view.
 */
package sollero.com.br.partnermobile.views.sale

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.adapters.ProductAdapter
import sollero.com.br.partnermobile.utilities.SaleController
import sollero.com.br.partnermobile.utilities.currentUser
import sollero.com.br.partnermobile.utilities.getEstoqueLocal
import sollero.com.br.partnermobile.utilities.snack
import sollero.com.br.partnermobile.utilities.toDouble
import android.content.Context
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import br.com.sollero.core.dao.KeyDAO
import br.com.sollero.core.dao.ProductDAO
import br.com.sollero.core.extensions.initialize
import br.com.sollero.core.extensions.toCurrency
import br.com.sollero.core.model.VendaItem
import com.velnevia.infrastructure.util.AppDatabase

/**
 * Implemented as a function value so it can be passed wherever a (View, AppCompatDialog) callback
 * is expected; vendaItem is a var because the merge alert replaces it with the matching sale item.
 */
class ProductDialog(val fragment: ItemsFragment, private var vendaItem: VendaItem?, val ctx: Context, private val barcode: String?) : (View, AppCompatDialog) -> Unit {

    override operator fun invoke(view: View, dialog: AppCompatDialog) {

        val sale = SaleController.instance.getSale()
        // Editable sales of the current document; getEstoqueLocal reads a product's stock against
        // this list in both the tap path and the barcode path.
        val list = AppDatabase.getInstance(ctx).vendaDAO().allEditableStatus(sale.Doc)
        val keyDAO = KeyDAO(ctx)

        // The adapter starts empty and runs this lambda for each tapped product, given as it; the
        // confirm listener below captures the locals editarItem and estoqueLocal, so whatever an
        // alert's Ok later changes is what confirm sees.
        val adapter = ProductAdapter(arrayListOf(),  {

            // Read again on every tap, so a changed key value takes effect without reopening the
            // dialog.
            var editarItem = keyDAO.getChave(188).Dados == "0"//faz o controle para agregar/editar ou adicionar um novo item

            var estoqueLocal: Double = getEstoqueLocal(it.CProd, list)

            var find = SaleController.instance.getSale().Produtos.find { produto ->
                produto.cProd == it.CProd
            }

            // Unless the first alert's Ok clears it, editarItem reaches confirm as true in every
            // case: with no duplicate, or in the merge case where the else branch forces it.
            if (editarItem) {
                if (find != null) {
                    // show() does not block, so the form below is filled first; this Ok runs later
                    // and overwrites the stock text.
                    AlertDialog.Builder(ctx)
                            .setTitle("Atenção")
                            .setMessage("Esse produto já consta na lista de itens dessa venda, será adicionado um novo item a lista.")
                            .setCancelable(false)
                            .setPositiveButton("Ok") { dialog, _ ->
                                editarItem = false

                                //o usuario deseja adicionar um novo item então a quantidade disposnivel é a quantidade do produto menos a quantidade em todos os itens desse produto na lista
                                estoqueLocal += SaleController.instance.getSale().Produtos.filter { produto ->
                                    produto.cProd == it.CProd
                                }.sumOf { produto ->
                                    produto.quant
                                }
                                // Example: local stock 2 plus two existing items of quantity 1 and
                                // 3 gives 6, which is passed to getEstoqueFisico.
                                view.findViewById<TextView>(R.id.quantity_available).text = "Estoque: ${it.getEstoqueFisico(sale.CFil, estoqueLocal)}"
                                dialog.dismiss()
                            }
                            .show()
                }
            } else {
                editarItem = true //modifica a flag para a função de confirmar (CONFIRM CLICK LISTENER) saber se é para adicionar um novo item a lsita ou agregar a um item ja existente

                if (find != null) {
                    AlertDialog.Builder(ctx)
                            .setTitle("Atenção")
                            .setMessage("Esse produto já consta na lista de itens dessa venda e o mesmo será agregado ao item existente")
                            .setCancelable(false)
                            .setPositiveButton("Ok") { dialogInterface, _ ->
                                //salva o item existente na lista de itens da venda
                                vendaItem = find
                                //chama a função para carregar o item em Edicao para a alteração ser feita no item da lsita que ja existe e não num novo item
                                fragment.editarItem(ctx, view, vendaItem!!, list, sale, dialog, true)
                                // Only the alert closes; the product dialog stays open with the
                                // existing item loaded.
                                dialogInterface.dismiss()
                            }
                            .show()
                }
            }

            // true swaps the list for the item form; the back button passes false to return.
            fragment.setProductOverview(true, view)
            //como usa um único layout para edição do item entao tem que setar os dados do produto aqui também para a edição poder funcionar
            view.findViewById<EditText>(R.id.title).setText(it.NProd)
            // The minimum price depends on the product and on the value of key 197 fetched through
            // the fragment.
            var valorMinimo = it.getVMin(fragment.getChave(ctx, 197))
            view.findViewById<TextView>(R.id.min_value).text = "Valor mínimo: ${valorMinimo.toCurrency()}"
            view.findViewById<TextView>(R.id.quantity_available).text = "Estoque: ${it.getEstoqueFisico(sale.CFil, estoqueLocal)}"
            // Each pick resets quantity to 1.0 and price to the product's Venda; the total below
            // is computed by getTotal from the parsed texts of these two fields.
            view.findViewById<EditText>(R.id.quantity_input).setText("1.0")
            view.findViewById<EditText>(R.id.price_input).setText(it.Venda.toString())
            // The name can be edited only when AEspec is true, and its text is what confirm saves
            // as nProd.
            view.findViewById<EditText>(R.id.title).isEnabled = it.AEspec
            // New watchers are attached on every pick, built from this view and the current
            // product.
            view.findViewById<EditText>(R.id.quantity_input).addTextChangedListener(QuantityTotalWatcher(view, it))
            view.findViewById<EditText>(R.id.price_input).addTextChangedListener(PriceTotalWatcher(view, it))
            view.findViewById<TextView>(R.id.sale_item_total).text = it.getTotal(view.findViewById<EditText>(R.id.quantity_input).text.toDouble(), view.findViewById<EditText>(R.id.price_input).text.toDouble()).toCurrency()

            // Setting this listener replaces the previous one, so the product picked last is the
            // one confirm saves.
            view.findViewById<Button>(R.id.btnConfirm).setOnClickListener { _ ->
                val price = view.findViewById<EditText>(R.id.price_input).text.toDouble()
                val quant = view.findViewById<EditText>(R.id.quantity_input).text.toDouble()
                val nProd = view.findViewById<EditText>(R.id.title).text.toString()
                // A fresh VendaItem is always built; fragment.addItem receives editarItem and
                // decides between merging and adding.
                val novoItem = VendaItem()
                novoItem.cProd = it.CProd
                novoItem.quant = quant
                novoItem.vTot = it.getTotal(novoItem.quant, price)
                novoItem.setValUn(price)
                novoItem.nProd = nProd
                // A non-null result is a message to show, and the dialog stays open so the fields
                // can be corrected.
                val error = novoItem.isValid(it, sale.CFil, view.context, currentUser(), estoqueLocal)
                if (error != null)
                    view.snack(error)
                else {
                    fragment.addItem(novoItem, editarItem)
                    dialog.dismiss()
                }

            }

            // Back only returns to the list; the fields keep their values until another product is
            // picked.
            view.findViewById<ImageButton>(R.id.dialog_back).setOnClickListener {
                fragment.setProductOverview(false, view)
            }
        })


        // initialize() runs before the adapter is set; the search listener receives the same
        // adapter to fill it.
        view.findViewById<RecyclerView>(R.id.rview_itens).initialize()
        view.findViewById<RecyclerView>(R.id.rview_itens).adapter = adapter

        view.findViewById<ImageView>(R.id.btn_search).setOnClickListener(SearchClickListener(this, view, dialog, adapter))

        // Both the search and scan listeners receive this instance and the dialog.
        view.findViewById<ImageView>(R.id.btn_scan).setOnClickListener(BarcodeClickListener(this, dialog))

        //significa que "barcode" deverá conter um valor
        if (barcode != null) {
            // Mirrors the tap path without the duplicate check, so estoqueLocal stays as
            // getEstoqueLocal returned it.
            fragment.setProductOverview(true, view)
            val product = ProductDAO(ctx).getProduct(barcode)
            val estoqueLocal: Double = getEstoqueLocal(product.CProd, list)
            fragment.setProductOverview(true, view)
            view.findViewById<EditText>(R.id.title).setText(product.NProd)
            var valorMinimo = product.getVMin(fragment.getChave(ctx, 197))
            view.findViewById<TextView>(R.id.min_value).text = "Valor mínimo: ${valorMinimo.toCurrency()}"
            view.findViewById<TextView>(R.id.quantity_available).text = "Estoque: ${product.getEstoqueFisico(sale.CFil, estoqueLocal)}"
            view.findViewById<EditText>(R.id.quantity_input).setText("1.0")
            view.findViewById<EditText>(R.id.price_input).setText(product.Venda.toString())
            view.findViewById<EditText>(R.id.title).isEnabled = product.AEspec
            view.findViewById<EditText>(R.id.quantity_input).addTextChangedListener(QuantityTotalWatcher(view, product))
            view.findViewById<EditText>(R.id.price_input).addTextChangedListener(PriceTotalWatcher(view, product))
            view.findViewById<TextView>(R.id.sale_item_total).text = product.getTotal(view.findViewById<EditText>(R.id.quantity_input).text.toDouble(), view.findViewById<EditText>(R.id.price_input).text.toDouble()).toCurrency()
            // Here confirm and back use listener classes instead of lambdas, given the same
            // product, sale, stock and dialog.
            view.findViewById<Button>(R.id.btnConfirm).setOnClickListener(AddItemClickListener(this, view, product, sale, estoqueLocal, dialog))

            view.findViewById<ImageButton>(R.id.dialog_back).setOnClickListener(ProductOverviewClickListener(this, view))

        }


        // Runs last, so a passed item loads after the list and barcode wiring and overrides the
        // form filled from a barcode.
        if (vendaItem != null)
            fragment.editarItem(ctx, view, vendaItem!!, list, sale, dialog, true)
    }
}
