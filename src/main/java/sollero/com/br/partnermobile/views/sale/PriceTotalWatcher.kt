/*
 * Updates the sale_item_total label under a root view after each edit of the watched field. The
 * callback ignores the edited text itself and re-reads both quantity_input and price_input,
 * converting blanks to 0.0. It then formats Product.getTotal as currency.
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

class PriceTotalWatcher(
    private val rootView: View,
    private val item: Product
): TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        if (s != null) {
            // All reading and writing happens inside the block handed to initWithDot on the edited
            // text.
            s.initWithDot {
                val quantity = rootView.findViewById<EditText>(R.id.quantity_input).text.toString()
                val valUn = rootView.findViewById<EditText>(R.id.price_input).text.toString()

                val qtd = when(quantity.isNotEmpty()){
                    true -> quantity.toDouble()
                    else -> 0.0
                }

                // For example, price "10" with an empty quantity gives getTotal(0.0, 10.0).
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
