/*
 * Shows a list of sale items in a RecyclerView, with one inflated row per VendaItem, and passes
 * row taps and delete taps back through two optional callbacks. The list is held by reference, so
 * addItem and removeItem also change the caller's list before every row is bound again.
 */
package sollero.com.br.partnermobile.adapters

import sollero.com.br.partnermobile.R
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import br.com.sollero.core.extensions.toCurrency
import br.com.sollero.core.model.VendaItem

class SaleItemAdapter(val context: Context, val itens: MutableList<VendaItem> = arrayListOf(),
                      val OnClick: ((VendaItem) -> Unit)? = null,
                      val OnClickRemove: ((VendaItem) -> Unit)? = null) : android.support.v7.widget.RecyclerView.Adapter<SaleItemAdapter.SaleItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SaleItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_sale_item, parent, false)

        return SaleItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itens.size
    }

    /**
     * Listeners are set again on each bind, so a recycled holder reports the item now at its
     * position and not an earlier one. Example: quant 2 and vTot 10 give the text "2 × " and a
     * unit value of 5, which is passed to toCurrency.
     */
    override fun onBindViewHolder(holder: SaleItemViewHolder, position: Int) {
        if(itens.size > 0){
            val item = itens[position]
            holder.quantity.text = "${item.quant} × "
            holder.name.text = item.nProd
            holder.un.text = "Valor unitário: ${(item.vTot / item.quant).toCurrency()}"
            holder.total.text = "Valor total: ${item.vTot.toCurrency()}"

            holder.item.setOnClickListener { OnClick?.invoke(item) }
            holder.btnDelete.setOnClickListener { OnClickRemove?.invoke(item) }
        }
    }

    fun addItem(item: VendaItem){
        itens.add(item)
        notifyDataSetChanged()
    }

    fun removeItem(item: VendaItem){
        // Removes only the first element equal to item. If none matches, the list stays the same
        // but every row is still bound again.
        itens.remove(item)
        notifyDataSetChanged()
    }

    class SaleItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val quantity: TextView = itemView.findViewById(R.id.item_quantity)
        val name: TextView = itemView.findViewById(R.id.item_name)
        val un: TextView = itemView.findViewById(R.id.item_value_un)
        val total: TextView = itemView.findViewById(R.id.item_total)
        val btnDelete: FrameLayout = itemView.findViewById(R.id.btn_delete)
        val item: LinearLayout = itemView.findViewById(R.id.item)
    }
}
