/*
 * Draws left and right arrow bitmaps on top of a horizontal scroll view, on whichever sides still
 * have content to scroll. Both bitmaps are loaded once, when the view is built. The arrows are
 * painted in draw() after the normal drawing, so they sit over the scrolled content. The canvas is
 * offset by the scroll position, so adding scrollX keeps the arrows at the visible edges.
 */
package vn.talritix.veltania.helper.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.HorizontalScrollView

import vn.talritix.veltania.R
import vn.talritix.veltania.helper.extension.getBitmapFromDrawable

class BetaHorizScrollview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr : Int = 0) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private val paint = Paint()
    private val leftBitmap = getBitmapFromDrawable(R.drawable.ic_arrow_left_scroll)
    private val rightBitmap = getBitmapFromDrawable(R.drawable.ic_arrow_right_scroll)

    /**
     * Both arrows are placed using the left bitmap's size.
     */
    private val btHeight = leftBitmap.height
    private val btWidth = leftBitmap.width

    init {
        viewTreeObserver?.addOnScrollChangedListener { }

        paint.color = Color.BLACK
        paint.textSize = 30f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)

        /// Draw arrow bitmaps on the sides that can still be scrolled

        if(canScrollHorizontally(-1) && canvas != null) {
            // The arrow is inset 0.3 of its width from the visible left edge and centred
            // vertically; with btWidth 40 it starts at scrollX + 12.
            canvas.drawBitmap(leftBitmap, scrollX + btWidth * 0.3f, (height / 2f) - (btHeight / 2f), paint)
        }

        if(canScrollHorizontally(1) && canvas != null) {
            // This leaves a 0.3-width gap before the right edge; with width 1080 and btWidth 40, x
            // is scrollX + 1028.
            canvas.drawBitmap(rightBitmap, scrollX + width - (btWidth * 1.3f), (height / 2f) - (btHeight / 2f), paint)
        }
    }
}
