/*
 * Declares a GET that lists venda/get results for a cVend code and a POST to venda/salvar that
 * sends a prebuilt string body with caller-supplied headers.
 */
package br.com.sollero.core.service

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

interface SaleService {

    @GET("venda/get")
    fun getVendas(
        @Query("cVend") cVend: Int,
        @Query("dias") dias: Int = 7
    ): Call<String>

    @POST("venda/salvar")
    fun save(
        @HeaderMap headers: Map<String, String>,
        @Body json: String
    ): Call<ResponseBody>
}
