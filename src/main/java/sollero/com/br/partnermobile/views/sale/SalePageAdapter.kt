/*
 * Supplies the sale pager with a new fragment and a short title for each of three positions. Any
 * position out of range falls back to the details page. FragmentPagerAdapter calls getItem only
 * when no fragment exists yet for a position.
 */
package sollero.com.br.partnermobile.views.sale

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class SalePageAdapter(
        fragmentManager: FragmentManager
) : FragmentPagerAdapter(fragmentManager){

    override fun getItem(position: Int): Fragment{
        return when(position){
            0 -> DetailsFragment()
            1 -> ItemsFragment()
            2 -> PaymentFragment()
            else -> DetailsFragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when(position){
            0 -> "Detalhes"
            1 -> "Itens"
            2 -> "Pagamento"
            else -> "Detalhes"
        }
    }

    /**
     * The fixed count of 3 must match the three tabs SaleActivity maps to pages 0–2.
     */
    override fun getCount(): Int = 3
}
