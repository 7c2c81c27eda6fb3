/*
 * Shows clients in a RecyclerView, one row per Client in the list it holds. Each row shows a
 * display name, a code and name line, and a background taken from the row position. Callers swap
 * the list with setData or empty it with clear, and each change redraws every row. A tap passes
 * the row's Client to the optional OnClick callback.
 */
package sollero.com.br.partnermobile.adapters

import sollero.com.br.partnermobile.R

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import br.com.sollero.core.extensions.toBoolean
import br.com.sollero.core.model.Client

/**
 * itens is the list the adapter reads from. setData replaces the reference without copying it, so
 * later changes the caller makes to that list show up on the next bind.
 */
class ClientAdapter( var itens : MutableList<Client> = arrayListOf(), val OnClick: ((Client) -> Unit)? = null) : RecyclerView.Adapter<ClientAdapter.ClientViewHolder>() {

    override fun getItemCount() = itens.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClientAdapter.ClientViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_client, parent, false)
        return ClientAdapter.ClientViewHolder(view)
    }

    fun setData(itens : MutableList<Client>){
        this.itens = itens
        notifyDataSetChanged()
    }

    /**
     * Empties the held list in place, so the list the caller passed to the constructor or to
     * setData is emptied too.
     */
    fun clear(){
        this.itens.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ClientViewHolder, position: Int) {
        if (itens.isNotEmpty()) {
            val item = itens[position]
            // Falls back to NCliFor when Fant is blank. For example, Fant "" and NCliFor "X" gives
            // "X".
            holder.fantasia.text = if (item.Fant.isNotEmpty()) item.Fant else item.NCliFor
            holder.razaoSocial.text = "${item.CCliFor} - ${item.NCliFor}"
            // The background depends on position % 2 passed through toBoolean, so rows with
            // neighbouring positions get grey and white.
            if(!(position % 2).toBoolean()) {
                holder.item.setBackgroundColor(ContextCompat.getColor(holder.item.context, R.color.material_grey_100))
            } else {
                holder.item.setBackgroundColor(ContextCompat.getColor(holder.item.context, R.color.white))
            }
            // The listener is set again on every bind, so a recycled view reports the client it
            // shows now.
            holder.itemView.setOnClickListener {
                OnClick?.invoke(item)
            }
        }

    }

    class ClientViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val fantasia = itemView.findViewById<TextView>(R.id.fantasia)
        val razaoSocial = itemView.findViewById<TextView>(R.id.razaoSocial)
        val item = itemView.findViewById<LinearLayout>(R.id.item)
    }
}
