/*
 * Wraps Retrofit's asynchronous enqueue so callers pass lambdas instead of a Callback object.
 */
package br.com.sollero.core.extensions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * onResponse fires for every HTTP response, including error codes, so result must check
 * isSuccessful. Network failures are ignored when no throwable handler is given.
 */
fun <T: Any> Call<T>.sendRequest(result: (response: Response<T>) -> Unit, throwable: ((throwable: Throwable) -> Unit)? = null)
{
    this.enqueue(object : Callback<T>
    {
        override fun onResponse(call: Call<T>, response: Response<T>) { result(response) }
        override fun onFailure (call: Call<T>, t       : Throwable ) { throwable?.invoke(t) }
    })
}
