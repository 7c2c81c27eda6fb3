/*
 * Handles the product-sync reply. On status 200 the body is parsed into Product models and passed
 * to the product table's sync update. Each step is awaited inside an async block tied to the
 * controller.
 */
package sollero.com.br.partnermobile.utilities

import br.com.sollero.core.dao.ProductDAO
import br.com.sollero.core.model.Product
import co.metalab.asyncawait.async
import com.bluelinelabs.logansquare.LoganSquare
import com.orhanobut.hawk.Hawk
import retrofit2.Response

internal class SyncProductsResponseHandler(private val syncController: SyncController) : (Response<String>) -> Unit {
    override fun invoke(response: Response<String>) {
        // Any other status is ignored, and unlike the key sync, nothing is reported to the
        // controller.
        if (response.code() == 200) {
            async(syncController) {
                try {
                    val responseBody = response.body()
                    if (responseBody != null) {

                        val list = await {
                            LoganSquare.parseList(responseBody, Product::class.java)
                        }

                        val dao = ProductDAO(syncController.context)

                        await {
                            dao.updateSync(list)
                        }

                        // This is saved only after both awaited steps succeed; an exception skips
                        // it.
                        Hawk.put("products_sync_date", System.currentTimeMillis())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

}
