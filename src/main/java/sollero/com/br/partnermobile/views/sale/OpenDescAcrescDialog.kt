/*
 * Opens the discount and surcharge dialog when its view is clicked, prefilled from the current
 * sale's Desc and Acresc. Confirming stores the typed values through SaleController, shows the
 * subtotal in the fragment's total text, sets the document value from the controller's total, and
 * closes. The percentage button first stores the typed values. It then has the sale calculate
 * discount and surcharge, writes those results back into the inputs, and stores them again.
 */
package sollero.com.br.partnermobile.views.sale

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.utilities.CustomDialog
import sollero.com.br.partnermobile.utilities.SaleController
import sollero.com.br.partnermobile.utilities.formatDouble
import sollero.com.br.partnermobile.utilities.toDouble
import android.support.design.widget.TextInputEditText
import android.view.View
import android.widget.Button
import android.widget.TextView
import br.com.sollero.core.extensions.toCurrency
import java.math.BigDecimal

class OpenDescAcrescDialog(private val fragment: ItemsFragment,
                                  private val fragmentView: View) : View.OnClickListener
{
    override fun onClick(v: View)
    {
        CustomDialog(fragment.activity,
            R.layout.dialog_desc_acresc,
            result = { view, dialog ->
                val sale = SaleController.instance.getSale()
                view.findViewById<TextInputEditText>(R.id.input_desconto).setText(sale.Desc.toString())
                view.findViewById<TextInputEditText>(R.id.input_acrescimo).setText(sale.Acresc.toString())
                view.findViewById<Button>(R.id.btnConfirmValues).setOnClickListener {

                    val desc: Double? = view.findViewById<TextInputEditText>(R.id.input_desconto).text?.toDouble()
                    val acresc: Double? = view.findViewById<TextInputEditText>(R.id.input_acrescimo).text?.toDouble()
                    // Both values pass through BigDecimal and formatDouble before reaching the
                    // controller, the same path the percentage button uses.
                    val desconto = BigDecimal(desc!!).formatDouble()
                    val acrescimo = BigDecimal(acresc!!).formatDouble()

                    SaleController.instance.setDescAcresc(desconto, acrescimo)

                    // The subtotal is read only after setDescAcresc has stored the new values.
                    fragmentView.findViewById<TextView>(R.id.text_total_items).text = SaleController.instance.getSubTotal().toCurrency()

                    //O valor do documento deve ser atualizado apos calcular o desconto e acrescimo
                    SaleController.instance.setVDoc(SaleController.instance.getTotal())
                    dialog.dismiss()
                }
                view.findViewById<Button>(R.id.btnPercentual).setOnClickListener {
                    // Aplica os valores digitados antes de recalcular desconto e acrescimo
                    val descInformado: Double? = view.findViewById<TextInputEditText>(R.id.input_desconto).text?.toDouble()
                    val acrescInformado: Double? = view.findViewById<TextInputEditText>(R.id.input_acrescimo).text?.toDouble()
                    SaleController.instance.setDescAcresc(BigDecimal(descInformado!!).formatDouble(),
                        BigDecimal(acrescInformado!!).formatDouble())

                    // The calculated amounts replace the typed ones in the inputs and in the
                    // controller, so a later confirm saves whatever the fields then hold.
                    val desc = BigDecimal(sale.calcDiscount()).formatDouble()
                    val acresc = BigDecimal(sale.calcAdditional()).formatDouble()

                    view.findViewById<TextInputEditText>(R.id.input_desconto).setText(desc.toString())
                    view.findViewById<TextInputEditText>(R.id.input_acrescimo).setText(acresc.toString())

                    SaleController.instance.setDescAcresc(desc, acresc)
                }
            })
            .show()
    }
}
