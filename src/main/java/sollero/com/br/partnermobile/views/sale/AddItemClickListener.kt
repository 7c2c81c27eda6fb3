/*
 * Turns the dialog's inputs into a sale item on click. It reads price, quantity and title, builds
 * a VendaItem whose total comes from the Product, and validates it against the product, the sale's
 * CFil, the current user and the local stock figure. A valid item goes to the fragment and the
 * dialog closes. An invalid one shows the returned message in a snackbar and leaves the dialog
 * open.
 */
package sollero.com.br.partnermobile.views.sale

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.utilities.currentUser
import sollero.com.br.partnermobile.utilities.snack
import sollero.com.br.partnermobile.utilities.toDouble
import android.support.v7.app.AppCompatDialog
import android.view.View
import android.widget.EditText
import br.com.sollero.core.model.Product
import br.com.sollero.core.model.VendaItem
import com.velnevia.infrastructure.entities.Venda

class AddItemClickListener(
    private val productDialog: ProductDialog,
    private val rootView: View,
    private val product: Product,
    private val sale: Venda,
    private val estoqueLocal: Double,
    private val dialog: AppCompatDialog
): View.OnClickListener {
    override fun onClick(v: View?) {
        val valUnEt = rootView.findViewById<EditText>(R.id.price_input).text
        val valUn = valUnEt.toDouble()

        val quantityEt = rootView.findViewById<EditText>(R.id.quantity_input).text
        val quantity = quantityEt.toDouble()

        val title = rootView.findViewById<EditText>(R.id.title).text.toString()

        val item = VendaItem().apply {
            cProd = product.CProd
            quant = quantity
            // quant here is the item's own field, already set to quantity one line above.
            vTot = product.getTotal(quant, valUn)
            setValUn(valUn)
            nProd = title
        }

        when(val error = item.isValid(product, sale.CFil, rootView.context, currentUser(), estoqueLocal)){
            null -> {
                productDialog.fragment.addItem(item)
                dialog.dismiss()
            }
            else -> rootView.snack(error)
        }
    }
}
