/*
 * Sends GET and POST requests to a server base URL with Fuel and hands each outcome to a callback
 * that takes a value and an error message. Every request carries the same headers: a JSON content
 * type and the current user's credentials. Successful response bodies are parsed with LoganSquare
 * into a ResultMessage envelope. When its Error flag is true, Msg goes to the callback; otherwise
 * Value is turned back into JSON and parsed into the requested type or list, or returned as text
 * by post. Transport failures become user-facing Portuguese messages through getErrorMessage.
 */
package sollero.com.br.partnermobile.helpers

import sollero.com.br.partnermobile.utilities.ResultMessage
import sollero.com.br.partnermobile.utilities.currentUser
import sollero.com.br.partnermobile.utilities.toJson
import sollero.com.br.partnermobile.utilities.webServiceUrl
import co.metalab.asyncawait.async
import com.bluelinelabs.logansquare.LoganSquare
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.orhanobut.hawk.Hawk
import java.net.SocketTimeoutException

class WebService {

    private val user = currentUser()
    private val serverUrl = webServiceUrl()
    /**
     * Built once when the object is created. The !! operators make construction throw
     * NullPointerException if currentUser() returns null or its nUsuario is null.
     */
    private val headers = mapOf(
            "Content-Type" to "application/json",
            "partnerUser" to user?.nUsuario!!,
            "partnerPwd" to user!!.senha
    )


    fun <T: Any> get(route: String, type: Class<T>, requestResult: (T?, String?) -> Unit) {
        try {
            val url = "$serverUrl$route"

            println(url)

            // responseString runs asynchronously, so the outer try only catches errors raised
            // while building and sending the request, not errors raised inside this callback.
            url.httpGet().header(headers).responseString {
                _, _, result ->

                if(result is Result.Failure){
                    // A timeout reports the server address saved in Hawk, or the fixed fallback if
                    // none is saved, so the user can check the app settings. Other failures go
                    // through getErrorMessage.
                    if(result.error.exception is SocketTimeoutException){
                        var address = Hawk.get<String?>("server_address")
                        if(address == null) address = "0.0.0.0:9090"

                        requestResult(null, "Falha na conexão com servidor, verifique se as configurações do aplicativo estão corretas \n\n Servidor: $address")
                        return@responseString
                    }
                    requestResult(null, getErrorMessage(result.error.exception.localizedMessage))
                    return@responseString
                }

                if(result is Result.Success){
                    // With the asyncawait library, the await block runs the envelope parse off the
                    // calling thread, and the code after it continues in the async scope bound to
                    // this.
                    async(this){
                        try {
                            var resultMessage = await { LoganSquare.parse(result.value, ResultMessage::class.java) }
                            if(resultMessage.Error == true)
                                requestResult(null, resultMessage.Msg)
                            else {
                                // Value is held as a generic value inside the envelope, so it is
                                // serialized to JSON again and then parsed into the requested
                                // class.
                                val value = LoganSquare.parse(resultMessage.Value.toJson(), type)
                                requestResult(value, null)
                            }
                        }
                        catch (e: Exception){ requestResult(null, e.message) }
                    }
                }
            }
        }
        catch (ex: Exception){
            ex.printStackTrace()
            requestResult(null, ex.localizedMessage)
        }
    }

    fun <T: Any> getList(route: String, type: Class<T>, requestResult: (List<T>?, String?) -> Unit){
        try {
            "$serverUrl$route".httpGet().header(headers).responseString { _, _, result ->

                if(result is Result.Failure){
                    requestResult(null, getErrorMessage(result.error.exception.localizedMessage))
                    return@responseString
                }

                if(result is Result.Success){
                    async(this){
                        try {
                            val resultMessage = await { LoganSquare.parse(result.value, ResultMessage::class.java) }
                            if(resultMessage.Error == true)
                                requestResult(null, resultMessage.Msg)
                            else {
                                // Same envelope flow as get, except Value must be a JSON array,
                                // which parseList turns into a List of the requested type.
                                val list = await { LoganSquare.parseList(resultMessage.Value.toJson(), type) }
                                requestResult(list, null)
                            }
                        }
                        catch (e: Exception){
                            requestResult(null, e.localizedMessage)
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        catch (ex: Exception){
            ex.printStackTrace()
            requestResult(null, ex.localizedMessage)
        }
    }

    /**
     * Returns the envelope's Value as plain text through toString instead of parsing it into a
     * type. The body is serialized to JSON before sending.
     */
    fun <T> post(route: String, body: Any, requestResult: (String?, String?) -> Unit){
        try {
            val url = "$serverUrl$route"
            val json = body.toJson()

            url.httpPost()
                    .header(headers)
                    .body(json)
                    .responseString { _, _, result ->

                        if(result is Result.Failure){
                            requestResult(null, getErrorMessage(result.error.exception.localizedMessage))
                            return@responseString
                        }

                        if(result is Result.Success){
                            async(this){
                                try {
                                    val resultMessage = LoganSquare.parse(result.value, ResultMessage::class.java)
                                    if(resultMessage.Error == true)
                                        requestResult(null, resultMessage.Msg)
                                    else
                                        requestResult(resultMessage.Value.toString(), null)
                                }
                                catch (e: Exception){ requestResult(null, e.message) }
                            }
                        }
                    }
        }
        catch (ex: Exception){
            ex.printStackTrace()
            requestResult(null, ex.message)
        }
    }

    /**
     * Checks the exception text in order, and the first match wins. For example, "connect failed:
     * ECONNREFUSED" maps to the message about the mobile module not running. Text that matches
     * nothing is appended after a generic prefix.
     */
    internal fun getErrorMessage(msg: String?): String{
        if(msg == null) return "Falha na conexão com servidor. Nenhum erro retornado"
        return when {
            msg.contains("ENETUNREACH") -> "Falha na conexão, verifique a sua conexão com a internet."
            msg.contains("EHOSTUNREACH") -> "Falha na conexão, verifique as configurações do servidor."
            msg.contains("ECONNREFUSED") -> "Falha na conexão, verifique se o módulo mobile está em execução no servidor"
            else -> "Falha na conexão com servidor.\n$msg"
        }
    }
}
