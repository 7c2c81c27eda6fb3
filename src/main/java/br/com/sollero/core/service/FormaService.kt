/*
 * Declares one Retrofit GET on forma/get that returns the response body as a String.
 */
package br.com.sollero.core.service

import retrofit2.Call
import retrofit2.http.GET

interface FormaService {

    @GET("forma/get")
    fun getFormas(): Call<String>
}
