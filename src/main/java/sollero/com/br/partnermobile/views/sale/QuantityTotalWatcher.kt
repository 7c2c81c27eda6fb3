/*
 * Recalculates the displayed total under a root view whenever the watched field is edited. It
 * reads quantity and price afresh from their inputs rather than from the edited text. Blank fields
 * are treated as 0.0, the pair is priced by the Product, and the currency string is written to
 * sale_item_total.
 */
package sollero.com.br.partnermobile.views.sale

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.utilities.initWithDot
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import br.com.sollero.core.extensions.toCurrency
import br.com.sollero.core.model.Product

class QuantityTotalWatcher(
    private val rootView: View,
    private val item: Product
): TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        if (s != null) {
            s.initWithDot {
                val quantity = rootView.findViewById<EditText>(R.id.quantity_input).text.toString()
                val valUn = rootView.findViewById<EditText>(R.id.price_input).text.toString()

                val qtd = when(quantity.isNotEmpty()){
                    true -> quantity.toDouble()
                    else -> 0.0
                }

                val valUnReal = when(valUn.isNotEmpty()){
                    true -> valUn.toDouble()
                    else -> 0.0
                }

                rootView.findViewById<TextView>(R.id.sale_item_total).text = item.getTotal(qtd, valUnReal).toCurrency()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

}
