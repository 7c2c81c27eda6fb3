/*
 * Declares one Retrofit GET on usuario/get that returns the response as a String.
 */
package br.com.sollero.core.service

import retrofit2.Call
import retrofit2.http.GET

interface UserService {

    @GET("usuario/get")
    fun getUsuarios(): Call<String>
}
