/*
 * Parses JSON with Gson into a reified generic type, asserting a non-null result.
 */
package sollero.com.br.partnermobile.utilities

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

private inline fun <reified T> Gson.fromJson(json: String?): T  = fromJson<T>(json, object : TypeToken<T>() {}.type)!!
