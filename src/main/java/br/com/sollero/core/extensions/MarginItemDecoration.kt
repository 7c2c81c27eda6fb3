package br.com.sollero.core.extensions

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Leaves margin pixels around each row; only the first row gets one above it, so rows are
 * margin apart.
 */
class MarginItemDecoration(private val margin: Int) : RecyclerView.ItemDecoration()
{
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State)
    {
        if (parent.getChildAdapterPosition(view) == 0)
            outRect.top = margin
        outRect.left = margin
        outRect.right = margin
        outRect.bottom = margin
    }
}
