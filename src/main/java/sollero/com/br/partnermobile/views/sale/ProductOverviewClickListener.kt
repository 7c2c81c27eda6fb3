/*
 * Each click calls the fragment's setProductOverview with false and the dialog's root view.
 */
package sollero.com.br.partnermobile.views.sale

import android.view.View

class ProductOverviewClickListener(
    private val productDialog: ProductDialog,
    private val rootView: View
): View.OnClickListener {
    override fun onClick(v: View?) {
        productDialog.fragment.setProductOverview(false, rootView)
    }
}
