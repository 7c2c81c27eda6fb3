/*
 * Keeps an item's total label current while values are typed. After each edit it reads both inputs
 * from the view, uses 0.0 for a blank one, and shows item.getTotal of the pair as currency.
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

class ItemTotalWatcher(private val view: View, private val item: Product) : TextWatcher
{
    override fun afterTextChanged(p0: Editable?)
    {
        p0?.apply {
            initWithDot {
                val quantidade = view.findViewById<EditText>(R.id.quantity_input).text.toString()
                val valorUnitario: String = view.findViewById<EditText>(R.id.price_input).text.toString()
                // Both fields are re-read on every change, so the result doesn't depend on which
                // input fired. For example, quantity 2 and a blank price give getTotal(2.0, 0.0).
                val qnt: Double = if (quantidade.isNotEmpty()) quantidade.toDouble() else 0.0
                val vUn: Double = if (valorUnitario.isNotEmpty()) valorUnitario.toDouble() else 0.0
                view.findViewById<TextView>(R.id.sale_item_total).text = item.getTotal(qnt, vUn).toCurrency()
            }
        }
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
}
