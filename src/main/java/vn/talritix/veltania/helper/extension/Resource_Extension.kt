package vn.talritix.veltania.helper.extension

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.content.ContextCompat

import vn.talritix.veltania.app.App

fun getString(id: Int): String = App.shared().getString(id)

@JvmName("getStringOf")
fun Int.getString(): String = getString(this)

fun getStringFormat(id: Int, vararg args: Any?): String = App.shared().getString(id, *args)

fun getColor(id: Int): Int = ContextCompat.getColor(App.shared(), id)

@JvmName("getColorOf")
fun Int.getColor(): Int = getColor(this)

fun getPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

@JvmName("getPxOf")
fun Int.getPx(): Int = getPx(this)

val Int.getPx: Int get() = getPx(this)

val Int.px: Int @JvmName("pxOf") get() = getPx(this)

fun getBitmapFromDrawable(id: Int): Bitmap = BitmapFactory.decodeResource(App.shared().resources, id)

fun dp2Px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).toInt()
fun dp2Px(dp: Int): Int = getPx(dp)
