/*
 * Builds the sale screen's item adapter when invoked with a context. Tapping an item opens the
 * fragment's product dialog. Tapping remove asks for confirmation, then removes the item from the
 * controller and the adapter and refreshes the total.
 */
package sollero.com.br.partnermobile.views.sale

import sollero.com.br.partnermobile.adapters.SaleItemAdapter
import sollero.com.br.partnermobile.utilities.SaleController
import android.content.Context
import android.support.v7.app.AlertDialog
import com.velnevia.infrastructure.entities.Venda

class AdapterFactory(private val fragment: ItemsFragment, private val sale: Venda) : (Context) -> Unit
{
    override fun invoke(ctx: Context)
    {
        fragment.itemAdapter = SaleItemAdapter(ctx, sale.Produtos,
            OnClick = {
               fragment.showProductDialog(ctx, vendaItem = it).show()
            },
            OnClickRemove = {
                AlertDialog.Builder(ctx)
                    .setTitle("Remover item")
                    .setMessage("Você tem certeza que deseja remover o item a seguir?\n\n"
                        + "${it.quant} × ${it.nProd}")
                    .setPositiveButton("Sim") {_, _ ->
                        SaleController.instance.removeItem(it)
                        fragment.itemAdapter?.removeItem(it)
                        fragment.setTotal()
                        // The empty check reads sale.Produtos directly, so the empty state is
                        // shown only when that list has no products left after the removal.
                        if (sale.Produtos.isEmpty())
                            fragment.setEmpty(true)
                    }
                    .setNegativeButton("Não", null)
                    .show()
            }
        )

    }
}
