/*
 * Lists Venda sales in a RecyclerView, colours each row by its status, and supports
 * swipe-to-remove and drag-to-reorder through the ItemTouchHelperAdapter callbacks.
 * getItemViewType turns the status text into one of four codes, and onBindViewHolder uses that
 * code to pick the row colours. Binding also looks up the sale's client through ClientDAO to
 * choose which names to show. Taps on rows not yet "pedido finalizado" go to clickListener, and
 * dismissed sales go to removeItem after they leave the list. setData replaces the whole list and
 * redraws it.
 */
package sollero.com.br.partnermobile.adapters

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.utilities.ItemTouchHelperAdapter
import sollero.com.br.partnermobile.utilities.ItemTouchHelperViewHolder
import sollero.com.br.partnermobile.utilities.toCurrency

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import br.com.sollero.core.dao.ClientDAO

import com.velnevia.infrastructure.entities.Venda

import java.text.SimpleDateFormat
import java.util.Locale

class SaleAdapter(private val clickListener: ((Venda) -> Unit)? = null,
                  private val removeItem: ((Venda) -> Unit)? = null):
        RecyclerView.Adapter<SaleAdapter.SaleViewHolder>(), ItemTouchHelperAdapter {
    /**
     * Starts empty until setData is called; every position the view passes in indexes into this
     * list.
     */
    private var items = mutableListOf<Venda>()
    /**
     * View-type codes returned by getItemViewType; any status text it does not recognise maps to
     * ITEM_ERROR.
     */
    val ITEM_FINISHED = 1
    val ITEM_PENDING = 0
    val ITEM_ERROR = 2
    val ITEM_SENDING = 3

    fun getItem(position: Int) = items[position]

    /**
     * Only pending, failed and awaiting-send sales can be swiped away. Any other status keeps the
     * item, and its row is bound again in place. The removed sale is handed to removeItem before
     * the view is told of the removal.
     */
    override fun onItemDismiss(position: Int) {
        if (items[position].Status == "pedido pendente" ||
                items[position].Status == "falha no pedido" ||
                items[position].Status == "aguardando envio") {
            // The item is taken out of the list before notifyItemRemoved, so getItemCount already
            // matches what the view is told.
            val item = items.removeAt(position)
            removeItem?.invoke(item)
            notifyItemRemoved(position)
        } else notifyItemChanged(position)
    }

    /**
     * The item lands at toPosition, as notifyItemMoved tells the view. For example, moving from 1
     * to 4 lands the item at index 4 and shifts the items between back by one.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        val prev = items.removeAt(fromPosition)
        items.add(toPosition, prev)
        notifyItemMoved(fromPosition, toPosition)
    }



    override fun onBindViewHolder(holder: SaleViewHolder, position: Int) {
        if (items.isNotEmpty()) {
            // "dd/MM/yyyy" gives a two-digit day and month followed by a four-digit year.
            val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            val item = items[position]
            val client = ClientDAO(holder.itemView.context).get(item.CCliFor)
            // When the client returned for the sale's CCliFor has CCliFor 0, both name lines fall
            // back to the NCliFor stored on the sale itself.
            if (client.CCliFor != 0) {
                // An empty Fant falls back to the client's NCliFor.
                holder.fant.text = if (client.Fant.isNotEmpty())  client.Fant else client.NCliFor
                holder.nclifor.text = item.NCliFor
            } else {
                holder.fant.text = item.NCliFor
                holder.nclifor.text = item.NCliFor
            }
            holder.demis.text = sdf.format(item.DEmis)
            // Documents starting with "MB" are cut to their first 9 characters
            holder.doc.text = if (item.Doc.startsWith("MB")) {
                // removeRange(9, length) keeps indices 0 to 8, so a 14-character Doc loses its
                // last 5 characters.
                item.Doc.removeRange(9, item.Doc.length).toUpperCase()
            } else {
                item.Doc
            }
            holder.vdoc.text = item.VDoc.toCurrency()
            holder.status.text = item.Status
            // The status is read from the captured item, so "pedido finalizado" sales ignore taps
            // even though a listener is still attached.
            holder.itemView.setOnClickListener { if (item.Status != "pedido finalizado") { clickListener?.invoke(item) } }
            when {
                getItemViewType(position) == ITEM_PENDING -> {
                    holder.color.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.material_blue_grey_800))
                    holder.status.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.material_blue_grey_800))
                    holder.content.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.grey_200))
                }
                getItemViewType(position) == ITEM_SENDING -> {
                    holder.color.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.orange_500))
                    holder.status.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.orange_500))
                    holder.content.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.grey_200))
                }
                getItemViewType(position) == ITEM_FINISHED -> {
                    holder.color.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.green_500))
                    holder.status.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.green_500))
                }
                getItemViewType(position) == ITEM_ERROR -> {
                    holder.color.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.red_500))
                    holder.status.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.red_500))
                    holder.content.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.grey_200))
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Matching uses the exact status text, so "falha no pedido" and any other text, including
        // a different letter case, yield ITEM_ERROR.
        return if (items[position].Status == "pedido pendente") ITEM_PENDING
        else if (items[position].Status == "aguardando envio") ITEM_SENDING
        else if (items[position].Status == "pedido finalizado") ITEM_FINISHED
        else ITEM_ERROR
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Every view type inflates the same layout; the type only affects the colours chosen in
     * onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SaleViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_sale, parent, false)
        return SaleViewHolder(view)
    }


    fun setData(items: MutableList<Venda>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * color is the status strip and content is the row body; onBindViewHolder sets the background
     * colours of both.
     */
    class SaleViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView), ItemTouchHelperViewHolder {
        val doc = itemView.findViewById<TextView>(R.id.text_doc)
        val demis = itemView.findViewById<TextView>(R.id.text_demis)
        val fant = itemView.findViewById<TextView>(R.id.text_fant)
        val nclifor = itemView.findViewById<TextView>(R.id.text_nclifor)
        val status = itemView.findViewById<TextView>(R.id.text_status)
        val vdoc = itemView.findViewById<TextView>(R.id.text_vdoc)
        val color = itemView.findViewById<LinearLayout>(R.id.status_color)
        val content = itemView.findViewById<LinearLayout>(R.id.content)

        override fun onItemSelected() {
        }

        override fun onItemClear() {
        }
    }
}
