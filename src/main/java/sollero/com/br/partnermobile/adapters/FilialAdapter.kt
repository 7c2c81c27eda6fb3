/*
 * Lists Branch records in a RecyclerView using the shared generic row layout. It works the same
 * way as the other list adapters: each row shows "cEmpr - nEmpr", its background comes from its
 * position parity, and a tap hands the Branch to the optional OnClick callback. The list is fixed
 * at construction, so the adapter has no way to change its contents.
 */
package sollero.com.br.partnermobile.adapters

import sollero.com.br.partnermobile.R

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.sollero.core.extensions.toBoolean
import br.com.sollero.core.model.Branch

class FilialAdapter(val itens: List<Branch> = emptyList(), val OnClick: ((Branch) -> Unit)? = null) : RecyclerView.Adapter<FilialAdapter.FilialViewHolder>() {

    override fun getItemCount() = itens.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilialAdapter.FilialViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_generic, parent, false)
        return FilialAdapter.FilialViewHolder(view)
    }

    override fun onBindViewHolder(holder: FilialViewHolder, position: Int) {
        if (itens.isNotEmpty()) {
            val item = itens[position]

            // For example, cEmpr 1 and nEmpr "B" gives "1 - B".
            holder.name.text = "${item.cEmpr} - ${item.nEmpr}"

            // The listener is bound again for each position, so recycled rows never keep the click
            // target of an earlier Branch.
            holder.itemView.setOnClickListener {
                OnClick?.invoke(item)
            }

            // Both branches set a colour, which clears whatever background a recycled view had.
            if(!(position % 2).toBoolean()) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.material_grey_100))
            } else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
            }
        }
    }

    class FilialViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val name = itemView.findViewById<TextView>(R.id.generic_view_text)
    }

}
