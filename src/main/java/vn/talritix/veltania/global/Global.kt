/*
 * Lazily created singleton. Construction opens the Room database and loads the stored user, so
 * App.onCreate must have run first.
 */
package vn.talritix.veltania.global

import androidx.room.Room
import java.lang.ref.WeakReference
import vn.talritix.veltania.Manager.local.AppDatabase
import vn.talritix.veltania.app.App
import vn.talritix.veltania.model.UserModel

/**
 * The logged-in user, kept in Room so that it outlives the process. Setting it tells every
 * listener in listenerUserChange.
 */
class Global {

    companion object {
        private var instance: Global? = null

        @Synchronized
        fun share(): Global = instance ?: Global().also { instance = it }
    }

    /**
     * The DAO calls run synchronously on the caller's thread, hence allowMainThreadQueries.
     */
    private val userDao = Room.databaseBuilder(App.shared(), AppDatabase::class.java, "veltania.db")
        .allowMainThreadQueries()
        .build()
        .userDao()

    /**
     * Listeners are held weakly, so the caller must keep a strong reference, and cleared ones are
     * skipped.
     */
    val listenerUserChange = ArrayList<WeakReference<(UserModel?) -> Unit>>()

    var user: UserModel? = userDao.getCurrentUser()
        set(value) {
            field = value
            if (value == null) userDao.removeUser() else userDao.updateCurrentUser(value)
            // Iterating a copy lets a listener change the list while it is being notified.
            listenerUserChange.toList().forEach { it.get()?.invoke(value) }
        }

    val token: String?
        get() = user?.token

    fun isLogin() = user != null
}
