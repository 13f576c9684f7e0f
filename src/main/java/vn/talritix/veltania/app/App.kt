/*
 * Application subclass that publishes itself through shared() once onCreate runs and wraps its
 * base context for the chosen locale. It offers app-wide helpers to open login, restart into
 * MainActivity, refresh the stored profile and register the push token. The network helpers
 * subscribe through applyOn and only log errors.
 */
package vn.talritix.veltania.app

import android.app.Application
import android.content.Context
import android.content.Intent
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.global.Global
import vn.talritix.veltania.helper.extension.DeviceHelper
import vn.talritix.veltania.helper.extension.PreferencesHelper
import vn.talritix.veltania.helper.extension.applyOn
import vn.talritix.veltania.helper.extension.logD
import vn.talritix.veltania.helper.thirtypart.LocaleHelper
import vn.talritix.veltania.view.MainActivity
import vn.talritix.veltania.view.auth.LoginActivity

class App : Application() {

    companion object {
        /**
         * This is set in onCreate. Calling shared() earlier throws, and Global.share() calls it
         * when it opens the database.
         */
        private lateinit var instance: App

        fun shared(): App = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        FirebaseApp.initializeApp(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(base))
    }

    val currentLang: String
        get() = LocaleHelper.getLanguage(this)

    /**
     * Any language other than "en" counts as Vietnamese, so "fr" returns true.
     */
    fun isLangVi() = currentLang != "en"

    fun openLogin() {
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
        startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun restartApp() {
        // CLEAR_TASK with NEW_TASK removes the existing task, so MainActivity starts as the root
        // of a fresh one.
        startActivity(Intent(this, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /** Reloads the profile of the logged-in account, keeping its token. */
    fun updateUserInfo(accountId: String) {
        APIClient.shared.accountAPI.getProfile(accountId).applyOn().subscribe({
            // The login is rechecked so that a logout during the request is not undone. The
            // current token is copied in before the assignment stores the user and notifies the
            // listeners.
            if (it.isSuccess && Global.share().isLogin()) {
                it.data?.token = Global.share().token
                Global.share().user = it.data
            }
        }, { logD(it.message ?: "") })
    }

    /** Tells the server this device's push token for the logged-in account. */
    fun registerFCMDevice() {
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            APIClient.shared.accountAPI.registerFCMToken(mapOf(
                "DeviceId" to DeviceHelper.shared.deviceId(),
                "AccountId" to Global.share().user?.accountId,
                "DeviceToken" to token,
                "DeviceType" to "android"
            )).applyOn().subscribe({
                // The flag is stored only after the server accepts the token.
                PreferencesHelper.shared.putValue("isRegisterToken", true)
            }, { logD(it.message ?: "") })
        }
    }
}
