/*
 * Shows a list of Product records as RecyclerView rows, each inflated from view_holder_product and
 * filled with the product's NProd, CProd, Marca and Ref. setData swaps in a new list and clear
 * empties the current one; both then ask the view to redraw every row. A tap on a row hands that
 * row's product to the optional OnClick callback.
 */
package sollero.com.br.partnermobile.adapters

import sollero.com.br.partnermobile.R

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.sollero.core.model.Product

class ProductAdapter(var itens: MutableList<Product> = mutableListOf(),
                     val OnClick: ((Product) -> Unit)? = null):
        RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductAdapter.ProductViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_product, parent, false)
        return ProductViewHolder(view)
    }

    override fun getItemCount() = itens.size

    override fun onBindViewHolder(holder: ProductAdapter.ProductViewHolder, position: Int) {
        if (itens.size > 0) {
            val item = itens[position]
            holder.name.text = item.NProd
            holder.codigo.text = item.CProd.toString()
            holder.marca.text = item.Marca
            holder.referencia.text = item.Ref
            // The listener is set again on every bind, so a recycled row always reports the
            // product it shows now, not the one it showed before.
            holder.itemView.setOnClickListener { OnClick?.invoke(item) }
        }
    }

    /**
     * The adapter keeps the passed list itself rather than a copy, so a later clear() also empties
     * the caller's list.
     */
    fun setData(itens: MutableList<Product>) {
        this.itens = itens
        notifyDataSetChanged()
    }

    fun clear() {
        itens.clear()
        notifyDataSetChanged()
    }

    /**
     * Each row's views are found once, when the holder is created, so binding only has to set
     * text.
     */
    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView.findViewById<TextView>(R.id.name)
        val codigo = itemView.findViewById<TextView>(R.id.codigo)
        val marca = itemView.findViewById<TextView>(R.id.marca)
        val referencia = itemView.findViewById<TextView>(R.id.referencia)
        val labelMarca = itemView.findViewById<TextView>(R.id.label_marca)
        val labelReferencia = itemView.findViewById<TextView>(R.id.label_ref)
    }
}
