/*
 * Looks up child views by id on an activity or a view, either at once or deferred until first
 * read. The deferred forms run the lookup once and cache its result.
 */
package vn.talritix.veltania.helper.extension

import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import kotlin.LazyThreadSafetyMode

fun <T: View> AppCompatActivity.bindBy(@IdRes idRes: Int): Lazy<T> {
  return unsafeLazy { findViewById<T>(idRes) }
}

fun <T: View> View.bindBy(@IdRes idRes: Int): Lazy<T> {
  return unsafeLazy { findViewById<T>(idRes) }
}

inline fun <reified T: View> AppCompatActivity.bind(@IdRes idRes: Int): T {
  return findViewById<T>(idRes)
}

inline fun <reified T: View> View.bind(@IdRes idRes: Int): T {
  return findViewById(idRes)
}

/**
 * NONE mode does no locking, so reading from several threads at once could run the lookup more
 * than once.
 */
private fun <T> unsafeLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
