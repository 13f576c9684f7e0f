/*
 * Shows long toasts through the application context from either a text message or an Int message.
 */
package vn.talritix.veltania.helper.extension

import android.widget.Toast

import vn.talritix.veltania.app.App

fun toast(message: Any, length: Int = Toast.LENGTH_LONG) = when (message) {
    is String -> Toast.makeText(App.shared(), mapCode(message), length).show()
    is Int -> Toast.makeText(App.shared(), message, length).show()
    else -> throw IllegalArgumentException("Argument message type is invalid. The first argument is only accepted on Int or String")
}

fun String.toast() = toast(this)
