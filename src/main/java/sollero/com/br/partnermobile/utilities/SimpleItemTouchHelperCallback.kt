/*
 * Connects ItemTouchHelper to an ItemTouchHelperAdapter: vertical drags become onItemMove calls
 * with both adapter positions, and horizontal swipes become onItemDismiss. Rows implementing
 * ItemTouchHelperViewHolder are notified when a gesture starts and after it ends; other rows are
 * left alone.
 */
package sollero.com.br.partnermobile.utilities

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

/**
 * Hands drags and swipes of a list to its adapter, and tells the row when it is picked up and let go.
 */
class SimpleItemTouchHelperCallback(private val adapter: ItemTouchHelperAdapter,
                                    private val context: Context) : ItemTouchHelper.Callback() {

    /**
     * UP and DOWN enable dragging; START and END enable swiping both ways, following layout
     * direction.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.START or ItemTouchHelper.END)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        // Returning true tells ItemTouchHelper the move was applied, so dragging continues from
        // the target's position.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemDismiss(viewHolder.adapterPosition)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // A gesture's end is also reported, with the idle state and a null holder; only drag and
        // swipe states mark the row as selected.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE)
            (viewHolder as? ItemTouchHelperViewHolder)?.onItemSelected()
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // The base class resets the row's drawn state first, and then the row is told the gesture
        // is over.
        super.clearView(recyclerView, viewHolder)
        (viewHolder as? ItemTouchHelperViewHolder)?.onItemClear()
    }
}
