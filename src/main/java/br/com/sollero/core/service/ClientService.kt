/*
 * Declares Retrofit calls for client data: the full list either as a String or as a raw
 * ResponseBody, and a sync call that takes caller-supplied headers and a dataUpdateMobile query
 * value.
 */
package br.com.sollero.core.service

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

interface ClientService {

    @GET("cliente/get")
    fun getClientesString(): Call<String>

    @GET("cliente/get")
    fun getClientes(): Call<ResponseBody>

    @GET("cliente/getsincronizar")
    fun getClientes(
        @HeaderMap headers: Map<String, String>,
        @Query("dataUpdateMobile") dataUpdateMobile: String
    ): Call<String>
}
