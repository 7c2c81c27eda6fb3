package sollero.com.br.partnermobile.views.sale

import android.view.View

/**
 * A product row's views, read by the row watchers through rootView.
 */
class ProductRowBinding(val rootView: View)
