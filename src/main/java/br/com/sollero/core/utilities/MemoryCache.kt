/*
 * Holds one shared set of values for a sale: the Sale, its Forma, an installment count and a sale
 * type. The shared instance is created the first time MemoryCache.instance is read.
 */
package br.com.sollero.core.utilities

import br.com.sollero.core.dao.SaleDAO
import br.com.sollero.core.model.Forma
import br.com.sollero.core.model.Sale

class MemoryCache {

    var sale = Sale()
    var forma = Forma()
    /**
     * These start as 1 installment and SaleType.FINISHED until a caller sets them.
     */
    var installments = 1
    var saleType= SaleDAO.SaleType.FINISHED

    companion object {

        val instance: MemoryCache by lazy { Holder.instance }
    }

    private object Holder {

        val instance = MemoryCache()
    }
}
