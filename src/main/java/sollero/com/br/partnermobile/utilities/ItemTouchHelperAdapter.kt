/*
 * Callbacks that report an item moving between positions or being dismissed.
 */
package sollero.com.br.partnermobile.utilities

interface  ItemTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int)
    fun onItemDismiss(position: Int)
}
