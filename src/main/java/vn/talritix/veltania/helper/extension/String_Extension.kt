package vn.talritix.veltania.helper.extension

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.util.Patterns

import vn.talritix.veltania.Manager.Network.APIClient
import vn.talritix.veltania.app.App

fun logD(message: String) {
    Log.d("Veltania", message)
}

/** A server message that names a string resource (an error code) reads as that string. */
fun mapCode(code: String): String {
    val id = App.shared().resources.getIdentifier(code, "string", App.shared().packageName)
    return if (id != 0) App.shared().getString(id) else code
}

@JvmName("mapCodeOf")
fun String.mapCode(): String = mapCode(this)

fun isEmail(email: String?): Boolean = !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

/**
 * A path from the server becomes a full address on the API host; noCache adds a stamp so that a
 * replaced picture (an avatar) is fetched again.
 */
fun String.toImageUrl(noCache: Boolean = false): String {
    val url = if (startsWith("http")) this else APIClient.baseUrl + trimStart('/')
    return if (noCache) url + (if (url.contains("?")) "&" else "?") + "t=" + System.currentTimeMillis() else url
}

/**
 * Compares dotted versions part by part, other against this: negative when this version is the
 * newer, as VersionFragment reads it to offer an upgrade.
 */
fun String.versionCompare(other: String): Int {
    val left = other.split(".").map { it.toIntOrNull() ?: 0 }
    val right = split(".").map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(left.size, right.size)) {
        val diff = left.getOrElse(i) { 0 } - right.getOrElse(i) { 0 }
        if (diff != 0) return diff
    }
    return 0
}

fun String.share(title: String, activity: Activity) {
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, this)
    activity.startActivity(Intent.createChooser(intent, title))
}

/** Wraps an HTML fragment in a page with the given colours, padding and font size. */
fun String.toHtml(backgroundColor: String, padding: String, textColor: String = "#212121", fontSize: String = "15px", keepSpace: Boolean = false): String =
    "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
        "<style>body{margin:0;padding:$padding;background-color:$backgroundColor;color:$textColor;font-size:$fontSize;" +
        (if (keepSpace) "white-space:pre-wrap;" else "") + "}img{max-width:100%;height:auto;}</style></head><body>$this</body></html>"
