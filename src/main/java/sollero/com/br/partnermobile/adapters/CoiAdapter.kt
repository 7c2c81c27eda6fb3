/*
 * Lists Coi records in a RecyclerView that uses the generic one-text row layout. Each row shows
 * "cCoi - nCoi" and gets a background based on the parity of its position. The list is fixed once
 * the adapter is built, and tapping a row hands its Coi to the optional OnClick callback.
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
import br.com.sollero.core.model.Coi

/**
 * itens is read-only here. To show other records, callers build a new adapter.
 */
class CoiAdapter(val itens: List<Coi> = emptyList(), val OnClick: ((Coi) -> Unit)? = null) : RecyclerView.Adapter<CoiAdapter.CoiViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoiAdapter.CoiViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_generic, parent, false)
        return CoiAdapter.CoiViewHolder(view)
    }

    override fun getItemCount() = itens.size

    override fun onBindViewHolder(holder: CoiViewHolder, position: Int) {
        if (itens.isNotEmpty()) {
            val item = itens[position]

            // For example, cCoi 3 and nCoi "A" gives "3 - A".
            holder.name.text = "${item.cCoi} - ${item.nCoi}"

            // The listener is replaced on each bind, so a recycled view invokes OnClick with the
            // Coi it shows now.
            holder.itemView.setOnClickListener {
                OnClick?.invoke(item)
            }

            // Chooses the grey or white background from position % 2 through toBoolean. Both
            // branches set a colour, so a recycled view never keeps an old background.
            if(!(position % 2).toBoolean()) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.material_grey_100))
            } else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
            }
        }
    }


    class CoiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val name = itemView.findViewById<TextView>(R.id.generic_view_text)
    }

}
