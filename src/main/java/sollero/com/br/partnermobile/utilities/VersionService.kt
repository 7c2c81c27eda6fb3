/*
 * A Retrofit interface whose getVersion sends a GET to status/getversao and returns Call<String>.
 */
package sollero.com.br.partnermobile.utilities

import retrofit2.Call
import retrofit2.http.GET

interface VersionService {
    @GET("status/getversao")
    fun getVersion(): Call<String>
}
