/*
 * Stand-in for the company server (http://<host>:9090/v1/..., the server the app syncs with) and for
 * the licence server (/PartnerMobileGeraKey/mobile/key/gerakey), neither of which can be had.
 * Every answer is computed from the seed file (stubs/seed.json) and from the sales sent to it; sales
 * live in memory only. The licence path always refuses: 200 with Error true and a Value that is no key.
 * Start: see the README (Stand-ins). Tests: CompanyServer().start() ... stop(), in-process.
 */
package server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CompanyServer(val port: Int = 9090, seed: File = File("stubs/seed.json")) {
    private val data = JsonParser().parse(seed.readText(Charsets.UTF_8)).asJsonObject
    /** The sales stored by venda/salvar, as sent, with the server's Doc (PD...), Status and DocMobile. */
    val sales = mutableListOf<JsonObject>()
    private var http: HttpServer? = null
    private var threads: ExecutorService? = null

    private class Reply(val code: Int, val body: String, val json: Boolean = true)

    fun start() {
        threads = Executors.newCachedThreadPool()
        http = HttpServer.create(InetSocketAddress(port), 0).apply {
            createContext("/", ::handle)
            executor = threads
            start()
        }
    }

    fun stop() {
        http?.stop(0)
        threads?.shutdown()
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val query = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
                    .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            synchronized(this) { route(ex.requestMethod, ex.requestURI.path, query, ex, body) }
        } catch (e: Exception) {
            Reply(400, "Requisição inválida: ${e.message}", false)
        }
        val bytes = reply.body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", (if (reply.json) "application/json" else "text/plain") + "; charset=utf-8")
        ex.sendResponseHeaders(reply.code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: String, q: Map<String, String>, ex: HttpExchange, body: String): Reply {
        if (path == "/PartnerMobileGeraKey/mobile/key/gerakey")
            return json(JsonObject().apply {
                addProperty("Error", true)
                addProperty("Msg", "ID Mobile não cadastrado para a geração de chave.")
                addProperty("Value", "chave recusada")
            })
        if (method != (if (path == "/v1/venda/salvar") "POST" else "GET"))
            return Reply(405, "Método não permitido", false)
        val user = rows("Usuarios").firstOrNull {
            it["NUsuario"].asString == ex.requestHeaders.getFirst("partnerUser") &&
                    it["Senha"].asString == ex.requestHeaders.getFirst("partnerPwd")
        }
        if (user == null && path in listOf("/v1/cliente/getsincronizar", "/v1/produto/getsincronizar",
                        "/v1/venda/totalmensalvendedor", "/v1/usuario/valormeta", "/v1/venda/salvar"))
            return Reply(401, "Usuário ou senha inválidos", false)
        return when (path) {
            "/v1/usuario/get" -> json(data["Usuarios"])
            "/v1/keysys/get" -> json(data["KeySys"])
            "/v1/keypermis/get" -> json(data["KeyPermis"])
            "/v1/forma/get" -> json(data["Formas"])
            "/v1/empresa/get" -> json(data["Empresas"])
            "/v1/coi/get" -> json(data["Cois"])
            "/v1/cliente/get" -> json(current("Clientes") { true })
            "/v1/produto/get" -> json(current("Produtos") { true })
            "/v1/produto/getapartirde" -> json(current("Produtos") { it["CProd"].asInt >= q.getValue("cprod").toInt() })
            "/v1/cliente/getsincronizar" -> json(changed("Clientes", q))
            "/v1/produto/getsincronizar" -> json(changed("Produtos", q))
            "/v1/venda/salvar" -> save(body)
            "/v1/venda/get" -> json(JsonArray().apply {
                val from = LocalDate.now().minusDays(q.getValue("dias").toLong())
                sales(q).filter { !emission(it).isBefore(from) }.forEach { add(it) }
            })
            "/v1/venda/totalmensalvendedor" -> json(JsonArray().apply {
                for (back in 5L downTo 0L) add(JsonObject().apply {
                    val month = YearMonth.now().minusMonths(back)
                    addProperty("Mes", month.format(DateTimeFormatter.ofPattern("MM/yyyy")))
                    addProperty("Valor", total(q, month))
                })
            })
            "/v1/usuario/valormeta" -> json(JsonObject().apply {
                val goal = rows("Metas").firstOrNull { it["CVend"].asInt == q.getValue("cVend").toInt() }
                addProperty("Id", goal?.get("Id")?.asInt ?: 0)
                addProperty("Meta", goal?.get("Meta")?.asDouble ?: 0.0)
                addProperty("ValorAtual", total(q, YearMonth.now()))
            })
            "/v1/status/getversao" -> json(data["Versao"])
            else -> Reply(404, "Não encontrado: $path", false)
        }
    }

    private fun json(element: JsonElement) = Reply(200, Gson().toJson(element))

    private fun rows(name: String) = data[name].asJsonArray.map { it.asJsonObject }

    /** A row as the app receives it: without the seed's change time. */
    private fun wire(row: JsonObject) = row.deepCopy().apply { remove("Alterado") }

    private fun deleted(row: JsonObject) = row["Excluir"]?.asBoolean == true

    private fun current(name: String, keep: (JsonObject) -> Boolean) =
            JsonArray().apply { rows(name).filter { !deleted(it) && keep(it) }.forEach { add(wire(it)) } }

    /** The rows changed after dataUpdateMobile (device local time), deletions with Excluir true. */
    private fun changed(name: String, q: Map<String, String>) = JsonArray().apply {
        val since = LocalDateTime.parse(q.getValue("dataUpdateMobile"), DateTimeFormatter.ofPattern("dd-MM-yyyy'T'HH:mm:ss"))
        rows(name).filter { LocalDateTime.parse(it["Alterado"].asString).isAfter(since) }.forEach { add(wire(it)) }
    }

    private fun save(body: String): Reply {
        val venda = try {
            JsonParser().parse(body).asJsonObject.also { it["Doc"].asString; it["CVend"].asInt; it["VDoc"].asDouble; emission(it) }
        } catch (e: Exception) {
            return Reply(400, "Venda inválida", false)
        }
        val mobileDoc = venda["Doc"].asString
        val stored = sales.firstOrNull { it["DocMobile"].asString == mobileDoc }
        venda.addProperty("DocMobile", mobileDoc)
        venda.addProperty("Doc", stored?.get("Doc")?.asString ?: "PD%07d".format(sales.size + 1))
        venda.addProperty("Status", stored?.get("Status")?.asString ?: "ABERTO")
        if (stored == null) sales.add(venda) else sales[sales.indexOf(stored)] = venda
        return Reply(200, "Pedido ${venda["Doc"].asString} gravado", false)
    }

    /** The date of issue of a sale: DEmis is yyyy-MM-dd'T'HH:mm:ssZ in the device's zone. */
    private fun emission(sale: JsonObject) = LocalDate.parse(sale["DEmis"].asString.take(10))

    private fun sales(q: Map<String, String>) = sales.filter { it["CVend"].asInt == q.getValue("cVend").toInt() }

    private fun total(q: Map<String, String>, month: YearMonth) = sales(q)
            .filter { it["Status"].asString != "CANCEL" && YearMonth.from(emission(it)) == month }
            .sumOf { it["VDoc"].asDouble }
}

fun main(args: Array<String>) {
    val server = CompanyServer(args.getOrNull(0)?.toInt() ?: 9090)
    server.start()
    println("Company and licence server stand-in listening on port ${server.port}")
}
