/*
 * Runs dao.search with the filter inside await and passes the resulting product list to result
 * once it completes.
 */
package sollero.com.br.partnermobile.views.sale

import android.content.Context
import br.com.sollero.core.dao.ProductDAO
import br.com.sollero.core.model.Product
import co.metalab.asyncawait.AsyncController

suspend fun AsyncController.searchItems(ctx: Context, filter: String, result: (List<Product>) -> Unit)
{
    val dao = ProductDAO(ctx)
    val list: List<Product> = await { dao.search(filter) }
    result(list)
}
