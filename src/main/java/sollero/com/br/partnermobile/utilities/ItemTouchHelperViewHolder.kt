/*
 * Callbacks that fire when an item view becomes selected and when it is cleared.
 */
package sollero.com.br.partnermobile.utilities

interface ItemTouchHelperViewHolder {
    fun onItemSelected()
    fun onItemClear()
}
