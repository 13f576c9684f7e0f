/*
 * Converts between date strings and Date or Calendar values. Formatting picks its locale from the
 * app's current language, while parsing always uses English, so strings formatted in Vietnamese
 * may not parse back. Every helper returns null, or an empty string for the converters, instead of
 * throwing.
 */
package vn.talritix.veltania.helper.extension

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import vn.talritix.veltania.app.App

fun Calendar.toStringFormat(format: String = "yyyy-MM-dd'T'HH:mm:ss"): String? {
    var dateStr: String? = null
    try {
        // Only the exact language code "en" selects English; any other value formats with the
        // Vietnamese locale.
        val sdf = SimpleDateFormat(format, if (App.shared().currentLang == "en") Locale.ENGLISH else Locale("vi", "vn"))
        dateStr = sdf.format(this.time)
    } catch (ex: Exception) {
        return null
    }
    return dateStr
}

fun Date.toStringFormat(format: String = "yyyy-MM-dd'T'HH:mm:ss"): String? {
    var dateStr: String? = null
    try {
        val sdf = SimpleDateFormat(format, if (App.shared().currentLang == "en") Locale.ENGLISH else Locale("vi", "vn"))
        dateStr = sdf.format(this)
    } catch (ex: Exception) {
        return null
    }
    return dateStr
}

/**
 * Parsing ignores the app language, so a format with month or day names only reads English text.
 */
fun String.toDate(format: String = "yyyy-MM-dd'T'HH:mm:ss"): Date? = try {
    SimpleDateFormat(format, Locale.ENGLISH).parse(this)
} catch (ex: Exception) {
    null
}

fun String.toCalendar(format: String = "yyyy-MM-dd'T'HH:mm:ss"): Calendar? =
    toDate(format)?.let { date -> Calendar.getInstance().apply { time = date } }

/**
 * This parses with currentFormat, then formats with newFormat, so the output follows the app
 * language. An unparsable input yields "" rather than null.
 */
fun String.dateConvertFormat(currentFormat: String = "yyyy-MM-dd'T'HH:mm:ss", newFormat: String = "dd/MM/yyyy"): String =
    toDate(currentFormat)?.toStringFormat(newFormat) ?: ""

@JvmName("dateConvertFormatOf")
fun dateConvertFormat(date: String?, currentFormat: String, newFormat: String): String =
    date?.dateConvertFormat(currentFormat, newFormat) ?: ""
