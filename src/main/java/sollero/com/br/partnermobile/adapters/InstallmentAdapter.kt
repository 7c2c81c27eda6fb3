/*
 * Shows the installments of a sale in a RecyclerView. Each row shows a two-digit sequence number
 * taken from its position, the payment form, the due date and the amount in currency. Callers
 * change the rows through setItems, addItems, addItem, updateItem and removeItem. A tap reports
 * the installment and its current position to a callback set by addOnClickListener.
 */
package sollero.com.br.partnermobile.adapters

import sollero.com.br.partnermobile.R

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.velnevia.infrastructure.entities.VendaParcela

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale

class InstallmentAdapter(private var items: MutableList<VendaParcela> = arrayListOf()) : RecyclerView.Adapter<InstallmentAdapter.InstallmentViewHolder>() {

    /**
     * The tap callback stays null until addOnClickListener is called, and until then taps do
     * nothing.
     */
    private var OnClick: ((VendaParcela, Int) -> Unit)? = null
    /**
     * The date pattern and the currency format both use the device's default locale.
     */
    private val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    private val nf = NumberFormat.getCurrencyInstance()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstallmentAdapter.InstallmentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_installment, parent, false)
        return InstallmentAdapter.InstallmentViewHolder(view)
    }

    override fun onBindViewHolder(holder: InstallmentViewHolder, position: Int) {
        // The item is read through adapterPosition, while the number shown below comes from
        // position.
        val item = items[holder.adapterPosition]
        holder.forma.text = item.Forma
        // The number is 1-based and padded to two digits: position 0 shows "01" and position 11
        // shows "12".
        val i = position + 1
        if(i < 10){
            holder.numeroDaParcela.text = "0$i"
        }else{
            holder.numeroDaParcela.text = "$i"
        }

        holder.dataVencimento.text = sdf.format(item.DVenc)
        holder.valor.text = nf.format(item.Valor)

        holder.layoutItem.setOnClickListener {
            // Reads adapterPosition when the tap happens, so the position passed reflects any
            // removals made since the bind.
            OnClick?.invoke(item,holder.adapterPosition)
        }
    }

    fun addOnClickListener(function: (VendaParcela, Int) -> Unit){
        OnClick = function
    }

    fun setItems(items : List<VendaParcela>){
        // Copies the list given, so later adds and removes here leave the caller's list unchanged.
        this.items = items.toMutableList()
        notifyDataSetChanged()
    }

    fun addItems(items : List<VendaParcela>){
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun addItem(item: VendaParcela) {
        this.items.add(item)
        notifyDataSetChanged()
    }

    /**
     * position must be a valid index, or the assignment throws.
     */
    fun updateItem(item: VendaParcela, position: Int) {
        this.items[position] = item
        notifyItemChanged(position)
    }

    /**
     * The removed row and the rows after it, whose numbers shift, are notified. position must be a
     * valid index.
     */
    fun removeItem(position: Int) {
        this.items.removeAt(position)
        notifyItemRemoved(position)
        // For example, with 5 items, removing at 1 leaves 4, and the range (1, 3) rebinds rows 1
        // to 3 so their numbers become 02 to 04.
        notifyItemRangeChanged(position, items.size - position)
    }

    override fun getItemCount() = items.size

    class InstallmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val numeroDaParcela = itemView.findViewById<TextView>(R.id.text_numero_parcela)
        val forma = itemView.findViewById<TextView>(R.id.text_forma_pagamento)
        val valor = itemView.findViewById<TextView>(R.id.text_valor_parcela)
        val dataVencimento = itemView.findViewById<TextView>(R.id.text_data_vencimento)
        val layoutItem = itemView.findViewById<ConstraintLayout>(R.id.layout_item)
    }

}
