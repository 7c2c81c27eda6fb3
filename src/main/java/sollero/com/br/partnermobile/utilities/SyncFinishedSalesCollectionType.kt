/*
 * Gson type token that captures List<Venda>, so deserialization keeps the element type.
 */
package sollero.com.br.partnermobile.utilities

import com.velnevia.infrastructure.entities.Venda
import com.google.gson.reflect.TypeToken

class SyncFinishedSalesCollectionType: TypeToken<List<Venda>>()
