package vn.talritix.veltania.helper.thirtypart

import android.content.Context
import java.util.Locale

/** Keeps the chosen language ("vi" by default, or "en") and applies it to contexts. */
object LocaleHelper {
    private const val LANGUAGE = "language"

    fun onAttach(context: Context?): Context? = context?.let { setLocale(it, getLanguage(it)) }

    fun getLanguage(context: Context): String =
        context.getSharedPreferences("veltania", Context.MODE_PRIVATE).getString(LANGUAGE, null) ?: "vi"

    fun setLocale(context: Context, language: String): Context {
        context.getSharedPreferences("veltania", Context.MODE_PRIVATE).edit().putString(LANGUAGE, language).apply()
        val locale = Locale(language)
        Locale.setDefault(locale)
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }
}
