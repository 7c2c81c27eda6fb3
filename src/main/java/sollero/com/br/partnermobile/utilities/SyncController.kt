/*
 * Pulls data from the server into the local database and Hawk storage, and pushes sales that are
 * still pending upload. Each sync method builds a fresh Retrofit service on baseUrl and passes a
 * success and an error handler to sendRequest. Completion is reported by posting SetupBusEvent on
 * the default EventBus. The only state shared across calls is the modules list: handlers call
 * moduleFinished with a module name, and once every listed module has been removed, a single
 * completion event is posted and the first-sync flag is stored.
 */
package sollero.com.br.partnermobile.utilities

import sollero.com.br.partnermobile.eventbus.SetupBusEvent

import android.content.Context

import br.com.sollero.core.extensions.sendRequest
import br.com.sollero.core.model.User
import br.com.sollero.core.service.ClientService
import br.com.sollero.core.service.CoiService
import br.com.sollero.core.service.FilialService
import br.com.sollero.core.service.FormaService
import br.com.sollero.core.service.KeyPermisService
import br.com.sollero.core.service.KeySysService
import br.com.sollero.core.service.ProductService
import br.com.sollero.core.service.SaleDashboardService
import br.com.sollero.core.service.SaleGoalDashboardService
import br.com.sollero.core.service.SaleService
import br.com.sollero.core.service.UserService

import com.velnevia.infrastructure.entities.Usuario
import com.velnevia.infrastructure.entities.Venda
import com.velnevia.infrastructure.util.AppDatabase
import com.velnevia.infrastructure.util.DateAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.orhanobut.hawk.Hawk

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Observable
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import org.greenrobot.eventbus.EventBus

import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

class SyncController(private val baseUrl: String, val context: Context) : Observable() {

    /**
     * Modules that must report through moduleFinished before first sync counts as done; names not
     * in this list (such as "SALES") remove nothing but still trigger the emptiness check.
     */
    private val modules = mutableListOf("USERS",
            "PRODUCTS",
            "CLIENTS",
            "FORMA",
            "KEYSYS",
            "KEY_PERMIS")

    fun firstSync() {
        // A null user makes syncMisc skip the filial and coi requests, because both need user
        // fields.
        syncMisc(null)
        syncAllClients()
        syncAllProducts()
    }

    /**
     * dias (default 7) is passed to getVendas together with cCliFor; with a null user no request
     * is sent and no event is posted.
     */
    fun syncFinishedSales(user: User?, dias: Int = 7, isManual: Boolean = false) {
        user?.let {
            val finishedSalesService = getService(SaleService::class.java)
            finishedSalesService.getVendas(it.cCliFor, dias)
                .sendRequest({ response ->
                    if (response.code() != 200) {
                        moduleFinished("SALES")
                    } else {
                        val vendas: MutableList<Venda> = mutableListOf()
                        try {
                            response.body()?.let {
                                val collectionType = SyncFinishedSalesCollectionType().type
                                val gson = GsonBuilder().addDeserializationExclusionStrategy(SyncFinishedSalesGsonExclusion()).create()
                                // Only sales with Status "CANCEL" are kept, each copied into a new
                                // Venda that carries just its Doc, and that copy is what is passed
                                // to remove.
                                gson.fromJson<List<Venda>>(it, collectionType).forEach { venda ->
                                    if (venda.Status == "CANCEL") {
                                        val vendaObject = Venda(Doc = venda.Doc)
                                        vendas.add(vendaObject)
                                    }
                                }
                            }
                            // This runs even when the body is null, so remove gets an empty array
                            // while the sync date and the VENDAS event are still recorded.
                            val db = AppDatabase.getInstance(context).vendaDAO()
                            db.remove(*vendas.toTypedArray())
                            Hawk.put("sales_sync_date", System.currentTimeMillis())
                            EventBus.getDefault().post(SetupBusEvent(SetupBusEvent.Status.SYNC_FINISHED).also { it.isManual = isManual; it.message = "VENDAS" })
                        } catch (e: Exception) {
                            moduleFinished("SALES")
                            e.printStackTrace()
                        }
                    }
                }, SyncFinishedSalesErrorHandler)

        }
    }

    /** Pending Sales Sync */
    fun syncPendingSales(user: User?, isManual: Boolean = false) {
        user?.let {
            val salesService = getService(SaleService::class.java)
            AppDatabase.getInstance(context).vendaDAO()
                    .let { dao ->
                        val pending = dao.allPending()
                        pending
                                .forEach {
                                    // Every item id in the stored sale object is zeroed before
                                    // serialization, so the JSON sent carries 0 for each item and
                                    // the same mutated object reaches both handlers.
                                    it.Produtos.forEach { item -> item.iD = 0 }
                                    val builder = GsonBuilder()
                                    // DateAdapter controls how Date fields appear in the JSON
                                    // body.
                                    builder.registerTypeAdapter(Date::class.java, DateAdapter())
                                    val gson = builder.create()
                                    val vendaJson = gson.toJson(it)
                                    val map = mutableMapOf<String, String>()
                                    // Credentials travel as request headers alongside the content
                                    // type, rebuilt for each sale.
                                    map["partnerUser"] = user.nUsuario
                                    map["partnerPwd"] = user.senha
                                    map["Content-Type"] = "Application/Json"
                                    salesService.save(map, vendaJson).sendRequest(PendingSalesResponseHandler(dao, it, isManual), PendingSalesErrorHandler(it, dao, isManual))
                                    // Blocks the calling thread for 2 s after each send, so 5
                                    // pending sales keep this method busy for at least 10 s.
                                    Thread.sleep(2000)
                                }
                        // With no pending sales, nothing reaches the handlers, so the completion
                        // event is posted here; otherwise reporting is left to the per-sale
                        // handlers.
                        if (pending.isEmpty()) {
                            val event = SetupBusEvent(SetupBusEvent.Status.SYNC_FINISHED)
                            event.isManual = isManual
                            event.message = "FAILED_VENDAS_PENDENTES"
                            EventBus.getDefault().post(event)
                        }
                    }
        }
    }

    /** Products Sync */
    fun syncAllProducts(isManual: Boolean = false) {
        getService(ProductService::class.java)
                .getProdutos()
                .sendRequest(SyncAllProductsCallback(this, isManual), SyncAllProductsErrorCallback)
    }

    fun syncProducts(user: User?) {
        user?.let {
            val productService = getService(ProductService::class.java)
            val params = mutableMapOf<String, String>()
            params["partnerUser"] = user.nUsuario
            params["partnerPwd"] = user.senha

            // The Date constructor takes year minus 1900, so 1700 - 1900 = -200 yields 1 January
            // 1700; with no stored sync time, every product newer than that is requested.
            val syncTime = Hawk.get<Long>("products_sync_date") ?: Date(1700 - 1900, 0, 1).time
            val calendar = Calendar.getInstance()
            calendar.time = Date(syncTime)
            // Going back 5 minutes overlaps the previous window, e.g. a stored 10:00:00 becomes
            // 09:55:00.
            calendar.add(Calendar.MINUTE, -5)
            // The "@" placeholder is swapped for "T", giving day-month-year, then T, then
            // hour:minute:second.
            val initialDate = SimpleDateFormat("dd-MM-yyyy@HH:mm:ss").format(calendar.time).replace("@", "T")

            productService.getProdutos(params, initialDate)
                    .sendRequest(SyncProductsResponseHandler(this), SyncProductsErrorHandler)
        }
    }

    /** Clients Sync */
    private fun syncAllClients() {
        getService(ClientService::class.java)
                .getClientes().sendRequest(SyncAllClientsCallback(this), SyncAllClientsErrorCallback)
    }

    /**
     * With a null user the date is still computed, but no request is sent, because both branches
     * below sit inside user?.let.
     */
    fun syncClients(user: User?, isManual: Boolean = false) {
        val clientService = getService(ClientService::class.java)
        val params = mutableMapOf<String, String>()
        user?.let {
            params["partnerUser"] = it.nUsuario
            params["partnerPwd"] = it.senha
        }
        val syncTime = Hawk.get<Long>("clients_sync_date") ?: Date(1700 - 1900, 0, 1).time
        val calendar = Calendar.getInstance()
        calendar.time = Date(syncTime)
        calendar.add(Calendar.MINUTE, -5)
        val initialDate = SimpleDateFormat("dd-MM-yyyy@HH:mm:ss", Locale.getDefault()).format(calendar.time).replace("@", "T")

        user?.let {
            // The automatic sync asks only for changes since initialDate; the manual one fetches
            // the whole client list as a string, with no credentials or date.
            if (!isManual) {
                clientService.getClientes(params, initialDate)
                        .sendRequest(SyncClientsCallback(this), SyncClientsErrorCallback)
            } else {
                clientService.getClientesString()
                        .sendRequest(ClientsSyncHandler(this, isManual), ClientsSyncErrorHandler)
            }
        }
    }

    /** Dashboard */
    fun syncDashboard(user: User?) {
        // Two independent requests; neither waits for the other.
        user?.let {
            syncSixMonthDashboard(it)
            syncGoalDashboard(it)
        }
    }

    private fun syncSixMonthDashboard(user: User) {
        val service = getService(SaleDashboardService::class.java)
        val map = mutableMapOf<String, String>()
        map["partnerUser"] = user.nUsuario
        map["partnerPwd"] = user.senha
        service.getTotalMensal(map, user.cCliFor)
                .sendRequest(SixMonthDashboardResponseHandler(this), SixMonthDashboardErrorHandler)
    }

    private fun syncGoalDashboard(user: User) {
        val service = getService(SaleGoalDashboardService::class.java)
        val map = mutableMapOf<String, String>()
        map["partnerUser"] = user.nUsuario
        map["partnerPwd"] = user.senha
        service.getMetaVenda(map, user.cCliFor)
                .sendRequest(GoalDashboardResponseHandler(this), GoalDashboardErrorHandler)
    }

    /** Misc: filial, cois, keys, users, formas and permissions */
    fun syncMisc(user: User?) {
        user?.let {
            syncFilial(it.cUsuario)
            // Coi is requested with cCliFor, while filial uses cUsuario.
            syncCoi(it.cCliFor)
        }
        syncKeys()
        // syncUsers and syncUsuarios both call getUsuarios, so two requests go to the same
        // endpoint, each with different handling.
        syncUsers()
        syncUsuarios()
        syncFormaPagamento()
        syncKeyPermis()
    }

    /** Filial */
    fun syncFilial(cUsuario: Int?, isManual: Boolean = false) {
        val service = getService(FilialService::class.java)
        // A null id sends nothing.
        cUsuario?.let {
            service.getFiliais(it)
                    .sendRequest(SyncFilialResponseHandler(this, isManual), SyncFilialErrorHandler)
        }
    }

    /** Cois */
    private fun syncCoi(cUsuario: Int?) {
        val service = getService(CoiService::class.java)
        cUsuario?.let {
            service.getCois(it)
                    .sendRequest(CoiSyncHandler(this), CoiSyncErrorHandler)
        }
    }

    /** Keys */
    private fun syncKeys() {
        getService(KeySysService::class.java)
                .keys.sendRequest(SyncKeysResponseHandler(this), SyncKeysErrorHandler)
    }

    /** Users */
    private fun syncUsers() {
        getService(UserService::class.java)
                .getUsuarios().sendRequest(SyncUsersResponseHandler(this), SyncUsersErrorHandler)
    }

    private fun syncUsuarios() {
        getService(UserService::class.java)
                .getUsuarios().sendRequest({
                    // Only a non-200 response marks USERS finished here; a successful insert does
                    // not call moduleFinished, and no error handler is passed.
                    if (it.code() != 200) {
                        moduleFinished("USERS")
                    } else {
                        it.body()?.let {
                            // The !! throws if the parse yields null.
                            val list = Gson().fromJson<List<Usuario>>(it, UsuarioListTypeToken().type)!!
                            AppDatabase.getInstance(context).usuarioDAO().insert(*list.toTypedArray())
                        }
                    }
                })
    }

    /** Forma */
    fun syncFormaPagamento(isManual: Boolean = false) {
        getService(FormaService::class.java)
                .getFormas()
                .sendRequest(SyncFormaPagamentoResponseHandler(this, isManual), SyncFormaPagamentoErrorHandler)
    }

    /** KeyPermis */
    private fun syncKeyPermis() {
        getService(KeyPermisService::class.java)
                .permis.sendRequest(KeyPermisResponseHandler(this), KeyPermisErrorHandler)
    }

    /**
     * Each call builds a new OkHttpClient (30 s connect, 10 min read timeout) and a new Retrofit.
     * The scalars converter leaves bodies as raw strings, which are parsed with Gson afterwards.
     * Retrofit rejects a baseUrl that does not end in "/".
     */
    private fun <T> getService(clazz: Class<T>?): T {
        val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.MINUTES)

        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
        return retrofit.create(clazz)
    }

    /**
     * Removing an absent name is a no-op, so once the list is empty, every later call posts the
     * completion event again.
     */
    internal fun moduleFinished(module: String) {
        modules.remove(module)
        if (modules.isEmpty()) {
            val event = SetupBusEvent(SetupBusEvent.Status.SYNC_FINISHED)
            EventBus.getDefault().post(event)
            // The flag is written after the event is posted, so subscribers reacting to the event
            // may still read the old value.
            Hawk.put("first_sync_finished", true)
        }
    }
}
