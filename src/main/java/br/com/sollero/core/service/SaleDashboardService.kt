/*
 * Declares the venda/totalmensalvendedor GET for one cVend code, sending caller-supplied headers
 * and returning the response as a String.
 */
package br.com.sollero.core.service

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

interface SaleDashboardService {

    @GET("venda/totalmensalvendedor")
    fun getTotalMensal(
        @HeaderMap headers: Map<String, String>,
        @Query("cVend") cVend: Int
    ): Call<String>
}
