/*
 * Fills the content of a CustomDialog. It is called with the inflated dialog view and the dialog
 * itself, fills the text field with the sale's client name, and wires confirm and cancel.
 */
package sollero.com.br.partnermobile.views.sale

import sollero.com.br.partnermobile.utilities.SaleController

import android.support.v7.app.AppCompatDialog
import android.view.View

import com.velnevia.infrastructure.entities.Venda

import kotlinx.android.synthetic.main.dialog_edit_text.view.*
import kotlinx.android.synthetic.main.fragment_sale_details.view.*

class EditClientNameDialog(private val owner: DetailsFragment.EditClientNameClickListener, val venda: Venda): (View, AppCompatDialog) -> Unit{
    override fun invoke(dView: View, build: AppCompatDialog) {
        with(dView){
            text_value.setText(venda.NCliFor)
            btnConfirm.setOnClickListener {
                val newName = text_value.text.toString()
                // An empty entry is ignored but still closes the dialog. Otherwise the name goes
                // to both the details screen's client field and SaleController.
                if (newName.isNotEmpty()){
                    with(owner.view){
                        client.setText(newName)
                    }
                    SaleController.instance.setNCliFor(newName)
                }
                build.dismiss()
            }
            btnCancel.setOnClickListener {
                build.cancel()
            }
        }
    }
}
