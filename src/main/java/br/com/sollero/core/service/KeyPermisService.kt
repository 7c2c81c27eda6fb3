/*
 * Exposes keypermis/get as a property whose getter carries the GET annotation, so each read asks
 * Retrofit for a new Call.
 */
package br.com.sollero.core.service

import retrofit2.Call
import retrofit2.http.GET

interface KeyPermisService {

    @get:GET("keypermis/get")
    val permis: Call<String>
}
