/*
 * Tests whether a host accepts TCP connections on port 9090 and chooses a server base URL from
 * addresses stored with Hawk. ipIsRecheable connects on a new thread and posts the outcome back
 * through a Handler tied to the calling thread, so callers need a Looper thread. getServerUrl
 * tries the local address first and then the external one; its Boolean argument is true only when
 * it hands back an error message instead of a URL.
 */
package sollero.com.br.partnermobile.utilities

import android.os.Handler
import com.orhanobut.hawk.Hawk
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

class IPUtils {
    private object Holder { val instance = IPUtils() }

    companion object {
        val instance: IPUtils by lazy { Holder.instance }
    }

    fun ipIsRecheable(ip: String, result: (Boolean) -> Unit, timeoutMs: Int = 2500) {

        // Handler() binds to the calling thread's Looper, and the callback runs on that thread.
        val handler = Handler()
        val runnable = Runnable {
            var isRecheable = false
            try {
                Socket().use { sock ->
                    sock.connect(
                        InetSocketAddress(
                            ip,
                            9090
                        ), timeoutMs
                    )
                }
                isRecheable = true
            } catch (e: IOException) {
            }

            // The callback is held back another timeoutMs even after a quick success, so a caller
            // waits at least that long.
            handler.postDelayed({
                result(isRecheable)
            }, timeoutMs.toLong())
        }
        Thread(runnable).start()
    }

    fun getServerUrl(result: (String, Boolean) -> Unit) {
        val serverUrl = Hawk.get<String>("server_address", "0.0.0.0")
        val externalUrl = Hawk.get<String>("server_address_external", "0.0.0.0")

        ipIsRecheable(serverUrl, { isRecheable ->
            if (isRecheable) {
                result("http://$serverUrl:9090/v1/", false)
            } else {
                // This is reached only after the local check fails, so the worst case is two
                // connect timeouts plus two delays.
                ipIsRecheable(externalUrl, { isExternalRecheable ->
                    if (isExternalRecheable)
                        result("http://$externalUrl:9090/v1/", false)
                    else
                        result("Falha na sincronização verifique se os dados do servidor estão " +
                                "corretos na tela de configuração.", true)
                })
            }
        })
    }
}
