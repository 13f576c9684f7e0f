/*
 * Fills its whole bounds with one colour, except for a cubic curve cut into the top edge, or into
 * the bottom edge when reversed. init reads the colour, direction, smoothing factor and an
 * optional fixed curve depth, and prepares a reusable fill paint and path; onDraw rebuilds the
 * path from the current width and height.
 */
package vn.talritix.veltania.helper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import vn.talritix.veltania.R;

public class CurveView extends View {

    private Path path;
    private int bgColor = Color.RED;
    private float smoth = 0.5f;
    private float smoothHeight = 0;
    private Paint paint;
    private boolean isReverse = false;

    public CurveView(Context context) {
        super(context);
        init(context, null);
    }

    public CurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void init(Context c, AttributeSet attrs) {
        // The one-argument constructor passes null attrs, and then every value falls back to its
        // default.
        TypedArray typeArray = c.obtainStyledAttributes(attrs, R.styleable.CurveView, 0, 0);
        bgColor = typeArray.getColor(R.styleable.CurveView_curveColor, bgColor);
        isReverse = typeArray.getBoolean(R.styleable.CurveView_curveReverse, false);
        smoth = typeArray.getFloat(R.styleable.CurveView_curveSmooth, 0.8f);
        smoothHeight = typeArray.getDimension(R.styleable.CurveView_curveHeight, 0);
        typeArray.recycle();

        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setShader(null);
        float w = getWidth(), h = getHeight();
        // The derived depth is written back into the field, so after the first draw it stays fixed
        // even if the height changes; for h = 200 and smoth 0.8 it becomes 160.
        smoothHeight = smoothHeight > 0 ? smoothHeight : (smoth * h);
        path.reset();
        if (isReverse) {
            path.moveTo(0, h);
            path.lineTo(0, 0);
            path.lineTo(w, 0);
            path.lineTo(w, h);
            // This mirrors the other branch: the control points sit at h minus the depth, so the
            // bottom edge bows upward into the view.
            path.cubicTo((4 * w / 6), (h - smoothHeight), (2 * w / 6), h - smoothHeight, 0, h);
            paint.setColor(bgColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, paint);
        } else {
            path.moveTo(0, 0);
            path.lineTo(0, h);
            path.lineTo(w, h);
            path.lineTo(w, 0);
            // For w = 600 and depth 160 the curve runs from (600,0) back to (0,0) with control
            // points (400,160) and (200,160), so the top edge dips into the view and the area
            // above the curve stays unpainted.
            path.cubicTo(4 * w / 6, smoothHeight, 2 * w / 6, smoothHeight, 0, 0);
            paint.setColor(bgColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, paint);
        }
    }
}
