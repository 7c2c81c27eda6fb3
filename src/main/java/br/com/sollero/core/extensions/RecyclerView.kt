/*
 * Two near-identical setups that give a RecyclerView a LinearLayoutManager with optional reversed
 * layout and divider. The two take their flags in a different order. init also adds an 8-unit
 * margin decoration.
 */
package br.com.sollero.core.extensions

import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

fun RecyclerView.initialize(reverse: Boolean = false, divider: Boolean = true, orientation: Int = LinearLayoutManager.VERTICAL)
{
    val linearLayoutManager = LinearLayoutManager(context).apply { this.orientation = orientation }

    if(reverse)
        // reverseLayout together with stackFromEnd lays items out from the end of the view, as in
        // chat-style lists.
        linearLayoutManager.apply { this.reverseLayout = true; this.stackFromEnd = true }

    layoutManager = linearLayoutManager

    if(divider)
        // addItemDecoration appends, so calling this twice on the same view draws the dividers
        // twice.
        this.addItemDecoration(DividerItemDecoration(this.context, linearLayoutManager.orientation))


}

fun RecyclerView.init(divisor: Boolean = true,
                      reverse: Boolean = false,
                      orientation: Int = LinearLayoutManager.VERTICAL)
{
    val linearLayoutManager = LinearLayoutManager(context).apply { this.orientation = orientation }

    if(reverse)
        linearLayoutManager.apply { this.reverseLayout = true; this.stackFromEnd = true }

    layoutManager = linearLayoutManager

    if(divisor)
        this.addItemDecoration(DividerItemDecoration(this.context, linearLayoutManager.orientation))

    // The margin is added whether or not the divider is.
    addItemDecoration(MarginItemDecoration(8))
}
