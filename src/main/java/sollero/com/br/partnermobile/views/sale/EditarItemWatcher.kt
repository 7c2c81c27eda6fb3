/*
 * Recomputes an item's total on every edit. After any change it reads the quantity and unit price
 * inputs from the given view, treats a blank input as zero, and writes item.getTotal of the two
 * numbers, formatted as currency, into the total label.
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

class EditarItemWatcher(private val v: View, private val item: Product) : TextWatcher
{
    /**
     * Calcula o total do item conforme a quantidade e
     * o valor unitario foram alterados.
     */
    override fun afterTextChanged(p0: Editable?)
    {
        p0?.apply {
            initWithDot {
                val quantidade = v.findViewById<EditText>(R.id.quantity_input).text.toString()
                val valorUnitario: String = v.findViewById<EditText>(R.id.price_input).text.toString()
                
                // A blank field still updates the label: an empty quantity with price 5 passes
                // getTotal(0.0, 5.0) instead of skipping the refresh.
                val qnt: Double = if (quantidade.isNotEmpty()) quantidade.toDouble() else 0.0
                val vUn: Double = if (valorUnitario.isNotEmpty()) valorUnitario.toDouble() else 0.0
                
                v.findViewById<TextView>(R.id.sale_item_total).text = item.getTotal(qnt, vUn).toCurrency()
                
            }
        }
    }

    // Only afterTextChanged reacts; the other two callbacks do nothing.
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

}
