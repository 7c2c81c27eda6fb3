/*
 * Small helpers for currency and date formatting in the default locale, rounding a BigDecimal to a
 * Double, a null-context guard, running code while ignoring exceptions, and Int-to-Boolean
 * conversion.
 */
package br.com.sollero.core.extensions

import android.content.Context

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date

fun Double.toCurrency(): String = NumberFormat.getCurrencyInstance().format(this)

fun Date.toDateString(format: String = "dd/MM/yyyy"): String = SimpleDateFormat(format).format(this)

/**
 * SimpleDateFormat.parse throws ParseException when the text does not match the format.
 */
fun String.toDate(format: String = "dd/MM/yyyy"): Date = SimpleDateFormat(format).parse(this)

fun BigDecimal.formatDouble(): Double = DecimalFormat()
        .apply {
            maximumFractionDigits = 2
            minimumFractionDigits = 0
            isGroupingUsed = false
        }
        .format(this)
        .replace(",",".")
        .toDouble()

@JvmName("formatDoubleOf") fun formatDouble(value: BigDecimal): Double = value.formatDouble()

/**
 * The callback runs only when the context is non-null; otherwise nothing happens.
 */
fun runWithContext(context: Context?, result: (context: Context) -> Unit)
{
    if(context != null)
        result(context)
}

fun tryRun(callback: () -> Unit)
{
    try { callback() }
    catch (e: Exception) {}
}

/**
 * Any non-zero value is true, so both 1 and -1 give true.
 */
fun Int.toBoolean(): Boolean = this != 0

@JvmName("toBooleanOf") fun toBoolean(value: Int): Boolean = value.toBoolean()
