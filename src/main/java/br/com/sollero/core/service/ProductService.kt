/*
 * Declares three getProdutos overloads, told apart by their parameters: the full list as a raw
 * ResponseBody, a list taking a cprod value, and a sync call with caller-supplied headers and a
 * dataUpdateMobile value.
 */
package br.com.sollero.core.service

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

interface ProductService {

    @GET("produto/get")
    fun getProdutos(): Call<ResponseBody>

    @GET("produto/getapartirde")
    fun getProdutos(
        @Query("cprod") cprod: Int,
    ): Call<String>

    @GET("produto/getsincronizar")
    fun getProdutos(
        @HeaderMap headers: Map<String, String>,
        @Query("dataUpdateMobile") dataUpdateMobile: String
    ): Call<String>
}
