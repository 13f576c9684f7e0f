package vn.talritix.veltania.helper.extension

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter

fun ImageView.load(url: String?, placeholder: Drawable? = null, error: Drawable? = null, isCircle: Boolean = false) {
    var request = Glide.with(this).load(url).placeholder(placeholder).error(error)
    if (isCircle) request = request.circleCrop()
    request.into(this)
}

fun ImageView.loadRounded(url: String?, radius: Int = 16) {
    Glide.with(this).load(url).transform(RoundedCorners(radius)).into(this)
}

fun ImageView.showQRcode(content: String) = showCode(content, BarcodeFormat.QR_CODE, 400, 400)

fun ImageView.showBarcode(content: String) = showCode(content, BarcodeFormat.CODE_128, 600, 160)

private fun ImageView.showCode(content: String, format: BarcodeFormat, width: Int, height: Int) {
    if (content.isEmpty()) return
    val matrix = MultiFormatWriter().encode(content, format, width, height)
    val bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.RGB_565)
    for (x in 0 until matrix.width) {
        for (y in 0 until matrix.height) {
            bitmap.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
        }
    }
    setImageBitmap(bitmap)
}
