/*
 * Declares one Retrofit GET on coi/get, filtered by the cUsuario code.
 */
package br.com.sollero.core.service

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface CoiService {

    @GET("coi/get")
    fun getCois(@Query("cUsuario") cUsuario: Int): Call<String>
}
