/*
 * Declares the gerakey GET, which sends IDMobile as a query parameter with a fixed JSON
 * Content-Type header and returns the response as a String.
 */
package br.com.sollero.core.service

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface KeyService {

    @Headers("Content-Type: application/json")
    @GET("gerakey")
    fun geraKey(
        @Query("IDMobile") idMobile: String
    ): Call<String>
}
