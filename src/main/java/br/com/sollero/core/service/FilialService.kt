/*
 * Declares one Retrofit GET on empresa/get that takes a cUsuario code and returns the response as
 * a String.
 */
package br.com.sollero.core.service

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface FilialService {

    @GET("empresa/get")
    fun getFiliais(@Query("cUsuario") cUsuario: Int): Call<String>
}
