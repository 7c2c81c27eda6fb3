/*
 * Keeps a product row's total label in step with its inputs. After each edit it reads both the
 * quantity and price fields from the row, not just the edited text, so the result is the same
 * whichever field it is attached to. The two Doubles go to Product.getTotal, and the currency
 * string lands in sale_item_total.
 */
package sollero.com.br.partnermobile.views.sale

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.utilities.initWithDot
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import br.com.sollero.core.extensions.toCurrency
import br.com.sollero.core.model.Product

class AdapterQuantityWatcher(
    private val row: ProductRowBinding,
    private val item: Product
): TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        if (s != null) {
            s.initWithDot {
                val quantity = row.rootView.findViewById<EditText>(R.id.quantity_input).text.toString()
                val valUn = row.rootView.findViewById<EditText>(R.id.price_input).text.toString()

                // A blank quantity becomes 0.0, so a total is still written while the field is
                // empty.
                val qtd = when(quantity.isNotEmpty()){
                    true -> quantity.toDouble()
                    else -> 0.0
                }

                val valUnReal = when(valUn.isNotEmpty()){
                    true -> valUn.toDouble()
                    else -> 0.0
                }

                row.rootView.findViewById<TextView>(R.id.sale_item_total).text = item.getTotal(qtd, valUnReal).toCurrency()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

}
