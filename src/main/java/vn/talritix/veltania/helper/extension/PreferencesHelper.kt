package vn.talritix.veltania.helper.extension

import android.content.Context
import vn.talritix.veltania.app.App

class PreferencesHelper {

    companion object {
        val shared = PreferencesHelper()
    }

    private val preferences get() = App.shared().getSharedPreferences("veltania", Context.MODE_PRIVATE)

    fun getStringValue(key: String): String? = preferences.getString(key, null)

    fun getBooleanValue(key: String): Boolean = preferences.getBoolean(key, false)

    fun putValue(key: String, value: Any) {
        preferences.edit().apply {
            when (value) {
                is Boolean -> putBoolean(key, value)
                else -> putString(key, value.toString())
            }
        }.apply()
    }
}
