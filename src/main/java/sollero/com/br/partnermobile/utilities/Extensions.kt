/*
 * Shared top-level helpers: reading the stored user and server addresses from Hawk, building
 * request URLs and auth headers, showing toasts and snackbars, toggling the soft keyboard, parsing
 * and formatting numbers and currency, deriving ids, and scheduling repeating sync alarms for
 * SyncReceiver. The URL and header helpers depend on Hawk already holding "currentUser",
 * "selected_server" or "server_address". syncDatabase, syncProducts and syncModule use the
 * PendingIntent request codes 0, 1 and 2, and cancelSync rebuilds those same codes to cancel the
 * alarms.
 */
package sollero.com.br.partnermobile.utilities

import sollero.com.br.partnermobile.R
import sollero.com.br.partnermobile.services.SyncReceiver

import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.os.Handler
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.text.Editable
import android.text.InputFilter
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import br.com.sollero.core.model.User
import br.com.sollero.core.model.VendaItem

import com.bluelinelabs.logansquare.LoganSquare
import com.velnevia.infrastructure.entities.Venda
import com.jaredrummler.android.device.DeviceName
import com.orhanobut.hawk.Hawk

import java.io.IOException
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.HashMap
import java.util.UUID

fun currentUser(): User? = Hawk.get<User>("currentUser")

fun serverUrl(route: String): String = "http://" + (Hawk.get<String>(Hawk.get<String>("selected_server"))
        ?: "0.0.0.0") + "/v1/$route"
/**
 * The port is fixed at 9090, and the trailing slash lets callers append a route directly.
 */
fun webServiceUrl(): String = "http://" + (Hawk.get<String>("server_address") ?: "0.0.0.0") + ":9090/v1/"

fun clearMemory() {
    System.runFinalization()
    Runtime.getRuntime().gc()
    System.gc()
}

fun Activity.toast(msg: String, duration: Int = Toast.LENGTH_LONG) {
    Toast.makeText(this, msg, duration).show()
}

fun Context.toast(msg: String, duration: Int = Toast.LENGTH_LONG) {
    Toast.makeText(this, msg, duration).show()
}

/**
 * The snackbar is indefinite, so it stays until Ok is tapped. It is stretched to full width and
 * allows five text lines so long messages are not cut off.
 */
fun Activity.snack(msg: String) {
    val snack = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE)
    snack.setAction("Ok") {
        snack.dismiss()
    }

    (snack.view as Snackbar.SnackbarLayout).apply {
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
    }.findViewById<TextView>(R.id.snackbar_text).apply {
        maxLines = 5
    }

    snack.show()
}

fun View.snack(msg: String) {
    val snack = Snackbar.make(this, msg, Snackbar.LENGTH_INDEFINITE)
    snack.setAction("Ok") {
        snack.dismiss()
    }
    (snack.view as Snackbar.SnackbarLayout).apply {
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
    }.findViewById<TextView>(R.id.snackbar_text).apply {
        maxLines = 5
    }
    snack.show()
}

/**
 * The keyboard is hidden first so the following toggle starts from a closed state. On a
 * non-Activity context that hide call does nothing.
 */
fun Context.showKeyBoard() {
    hideKeyBoard()
    val input = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    input.toggleSoftInput(InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_NOT_ALWAYS)
}

fun Activity.showKeyBoard() {
    hideKeyBoard()
    val input = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    input.toggleSoftInput(InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_NOT_ALWAYS)
}

fun Activity.hideKeyBoard() {
    val input = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val view = this.findViewById<View>(android.R.id.content)
    input.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Only an Activity has a content view whose window token can be used, so other contexts are
 * ignored.
 */
fun Context.hideKeyBoard() {
    (this as? Activity)?.hideKeyBoard()
}

fun View.hideKeyBoard() {
    val input = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val view = rootView
    input.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Empty text is treated as 0.0. Non-numeric text throws NumberFormatException. Adding 0.0 turns
 * -0.0 into 0.0.
 */
fun Editable.toDouble(): Double {
    val text = if (this.toString().isEmpty()) 0.0.toString() else this.toString()
    return text.toDouble() + 0.0
}

fun Activity.lockOrientation() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
}

fun Activity.unlockOrientation() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
}

fun keepDialog(dialog: Dialog) {
    dialog.window.let {
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window.attributes)
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window.attributes = lp
    }
}

fun EditText.textString() = text.toString()

/**
 * DecimalFormat follows the default locale, so a comma decimal separator is swapped for a dot.
 * Grouping is off, which means 1234.5 gives "1234.5", and 3.10 gives "3.1".
 */
fun BigDecimal.format(): String {
    val decimalFormat = DecimalFormat()
    decimalFormat.maximumFractionDigits = 2
    decimalFormat.minimumFractionDigits = 0
    decimalFormat.isGroupingUsed = false
    return decimalFormat.format(this).replace(",", ".")
}

fun BigDecimal.formatDouble(): Double {
    val decimalFormat = DecimalFormat()
    decimalFormat.maximumFractionDigits = 2
    decimalFormat.minimumFractionDigits = 0
    decimalFormat.isGroupingUsed = false
    val double = decimalFormat.format(this).replace(",", ".")
    return double.toDouble()
}

/**
 * BigDecimal(this) keeps the exact binary value before rounding to two decimals. Zero and every
 * negative amount are shown as the currency for 0.0, so -5.0 displays as zero.
 */
fun Double.toCurrency(): String {
    val fdouble = BigDecimal(this).formatDouble()
    return when {
        fdouble <= -0.0 -> NumberFormat.getCurrencyInstance().format(0.0)
        else -> NumberFormat.getCurrencyInstance().format(fdouble)
    }
}

/**
 * The same manufacturer, model and ANDROID_ID always hash to the same token. Only the first 12
 * characters are kept, in upper case.
 */
fun Context.deviceUuid(): String {
    val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    val manufacturer = DeviceName.getDeviceInfo(this).manufacturer
    val model = DeviceName.getDeviceInfo(this).model
    val token = HashFactory.instance.encodePassword(manufacturer + model + androidId)
    return token.dropLast(token.length - 12).toUpperCase()
}

/**
 * Returns false when there is no active network or it is either not connected or not available.
 */
fun Context.isConnected(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val info = connectivityManager?.activeNetworkInfo
    if (info == null || !info.isConnected) return false
    if (!info.isAvailable) return false
    return true
}

@Throws(IOException::class)
fun Any?.toJson(): String = LoganSquare.serialize(this)

/**
 * Builds "MB" plus the first 12 hex digits of a random UUID with dashes removed, giving 14
 * characters.
 */
fun generateUuid(): String {
    return "MB" + UUID.randomUUID().toString().replace("-", "").toUpperCase().take(12)
}

/**
 * Empty text returns vzero, and non-numeric text throws.
 */
fun Editable.toInt(vzero: Int = 0): Int {
    val text = this.toString()
    return if (text.length > 0) {
        text.toInt()
    } else {
        vzero
    }
}

/**
 * Handler() binds to the calling thread's Looper, so this must run on a thread that has one, and
 * the callback runs there.
 */
fun delay(runnable: () -> Unit, milleseconds: Long = 1000L) {
    Handler().postDelayed({ runnable() }, milleseconds)
}

fun EditText.maxLength(length: Int) {
    filters = arrayOf(InputFilter.LengthFilter(length))
}

/**
 * Each header reads the stored user again. The !! throws a NullPointerException when no user is
 * stored or a field is null.
 */
fun getHeaders() = HashMap<String, String>().apply {
    put("Content-Type", "application/json")
    put("partnerUser", currentUser()?.nUsuario!!)
    put("partnerPwd", currentUser()?.senha!!)
}

/**
 * When the text starts with '.', every dot becomes "0." and the buffer is rewritten, so ".5"
 * becomes "0.5". Otherwise the callback runs instead.
 */
fun Editable?.initWithDot(otherwise: () -> Unit) {
    if(this != null && this.startsWith('.')){
        this.toString().replace(".", "0.").let {
            this.clear()
            this.append(it)
        }
    }else {
        otherwise()
    }
}

/**
 * The first run is one minute after the call, then it repeats every three minutes. Request code 0
 * with FLAG_UPDATE_CURRENT means a repeat call replaces this alarm rather than adding a second
 * one.
 */
fun Context.syncDatabase(){
    val am = getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val i = Intent(this, SyncReceiver::class.java).apply {
        putExtra("SYNC_MODULE", "ALL")
    }
    val pi = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT)
    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, 180000, pi)
}

/**
 * Request code 1, repeating every minute.
 */
fun Context.syncProducts() {
    val am = getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val i = Intent(this, SyncReceiver::class.java).apply {
        putExtra("SYNC_MODULE", "PRODUCTS")
    }
    val pi = PendingIntent.getBroadcast(this, 1, i, PendingIntent.FLAG_UPDATE_CURRENT)
    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, 60000, pi)
}

/**
 * All modules share request code 2, so a later call replaces the module extra and the schedule,
 * leaving only one custom module active at a time.
 */
fun Context.syncModule(module: String) {
    val am = getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val i = Intent(this, SyncReceiver::class.java).apply {
        putExtra("SYNC_MODULE", module)
    }
    val pi = PendingIntent.getBroadcast(this, 2, i, PendingIntent.FLAG_UPDATE_CURRENT)
    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, 60000, pi)
}

/**
 * PendingIntent matching ignores extras, so an intent without SYNC_MODULE still matches all three
 * scheduled alarms. The listed services are then stopped.
 */
fun Context.cancelSync(clss: List<Class<*>>){
    val am = getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val i = Intent(applicationContext, SyncReceiver::class.java)
    listOf(0, 1, 2).forEach { am.cancel(PendingIntent.getBroadcast(applicationContext, it, i, PendingIntent.FLAG_UPDATE_CURRENT)) }
    clss.forEach {
        stopService(Intent(this, it))
    }
}

/**
 * Sums the quantity of product p across the given sales, counting only the first matching item in
 * each sale. An empty list yields 0.0.
 */
fun getEstoqueLocal(p: Int, vendas: List<Venda>): Double {
    var quant = 0.0
    vendas.forEach {
        val item = it.Produtos.find { it.cProd == p}
        if (item != null) quant += item.quant
    }
    return quant
}

fun timeOut(): Int {
    return 60000
}
