/*
 * Declares the usuario/valormeta GET, which takes caller-supplied headers and a cVend query value
 * and returns the response as a String.
 */
package br.com.sollero.core.service

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

interface SaleGoalDashboardService {

    @GET("usuario/valormeta")
    fun getMetaVenda(
        @HeaderMap headers: Map<String, String>,
        @Query("cVend") cVend: Int
    ): Call<String>
}
