/*
 * Gives LoganSquare's date converter a pattern of year-month-day, a literal T, then hours, minutes
 * and seconds, with no zone or fraction part.
 */
package br.com.sollero.core.utilities

import com.bluelinelabs.logansquare.typeconverters.DateTypeConverter
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class ISO8601DateConverter : DateTypeConverter() {

    override fun getDateFormat(): DateFormat {
        // A new formatter is built on each call, using the default locale and the default time
        // zone.
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    }
}
