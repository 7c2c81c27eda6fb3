package sollero.com.br.partnermobile.views.sale

import android.view.View

class ProductOverviewClickListener(
    private val outer: ProductDialog,
    private val rootView: View
): View.OnClickListener {
    /**
     * Always passes false; this listener never turns the overview on.
     */
    override fun onClick(v: View?) {
        outer.fragment.setProductOverview(false, rootView)
    }
}
