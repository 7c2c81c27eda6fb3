/*
 * Exposes keysys/get as a property whose getter carries the GET annotation, so each read asks
 * Retrofit for a new Call.
 */
package br.com.sollero.core.service

import retrofit2.Call
import retrofit2.http.GET

interface KeySysService {

    @get:GET("keysys/get")
    val keys: Call<String>
}
