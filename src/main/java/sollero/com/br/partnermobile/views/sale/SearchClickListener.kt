/*
 * Runs a product search from the dialog's search field and loads the results into the list
 * adapter.
 */
package sollero.com.br.partnermobile.views.sale

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.adapters.ProductAdapter
import android.support.v7.app.AppCompatDialog
import android.view.View
import android.widget.EditText

class SearchClickListener(
    private val productDialog: ProductDialog,
    private val rootView: View,
    private val dialog: AppCompatDialog,
    private val adapter: ProductAdapter
): View.OnClickListener {
    override fun onClick(v: View?) {
        val text = rootView.findViewById<EditText>(R.id.search_input).text.toString()
        // While the search runs, a loading state is shown and the dialog cannot be dismissed. The
        // callback undoes both before handing the adapter a mutable copy of the results.
        productDialog.fragment.setLoading(true, rootView)
        dialog.setCancelable(false)

        productDialog.fragment.apply {
            search(text, { response ->
                setLoading(false, rootView)
                dialog.setCancelable(true)
                adapter.setData(response.toMutableList())
            }, productDialog.ctx)
        }
    }
}
