/*
 * Holds general Kotlin helpers: a null guard and formatting of whole amounts as Vietnamese-style
 * currency text.
 */
package vn.talritix.veltania.helper.extension

import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Currency
import java.util.Locale

/**
 * Runs [block] when this value is null, then returns the value unchanged.
 */
inline fun <T> T.guard(block: (T) -> Unit): T {
    if (this == null) {
        block(this)
    }
    return this
}

fun Long.toVNDCurrency(pFix: String = "đ"): String {
    // Rounding down, with no fraction digits, drops any decimals; the commas in the grouping
    // pattern become dots below, so 1234567 becomes "1.234.567đ" when the default locale groups
    // with commas.
    val formatter = DecimalFormat("###,###")
    formatter.roundingMode = RoundingMode.FLOOR
    formatter.currency = Currency.getInstance(Locale("vi", "vn"))
    var newText = ""
    try {
        newText = formatter.format(this).replace(",", ".") + pFix
    } catch (ex: Exception) {
    }

    return newText
}

fun Int.toVNDCurrency(pFix: String = "đ"): String {
    return this.toLong().toVNDCurrency(pFix)
}
