package vn.talritix.veltania.helper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import vn.talritix.veltania.R;

/**
 * The seat map of a show: rows of seats drawn from the checker's answers (normal, VIP, double,
 * sold, held by others, selected here), under the screen's name. A tap on a free seat checks it,
 * on a seat selected here unchecks it; no more than maxSelected seats are taken. Both halves of a
 * double seat show and answer as the first half.
 */
public class SeatTable extends View {

    public interface SeatChecker {
        boolean isValidSeat(int row, int column);

        boolean isReverse(int row, int column);

        boolean isSold(int row, int column);

        boolean isDoubleSeat(int row, int column);

        boolean isSelecting(int row, int column);

        boolean isSelected(int row, int column);

        boolean isUserSelected(int row, int column);

        boolean isVIP(int row, int column);

        String[] checkedSeatTxt(int row, int column);

        void notifiMaxSelect();

        String getSeatName(int row, int column);

        boolean isEnableZoom();

        boolean isMoveHorizontal();

        boolean isMoveVertical();

        int getColumnOfRow(int row);

        void checked(int row, int column);

        void unCheck(int row, int column);

        int getMarginLeftOfRow(int row);

        int getSoldStatus(int row, int column);

        int getMarginTopOfRow(int row);
    }

    private final int normal = getContext().getColor(R.color.seatNormal);
    private final int vip = getContext().getColor(R.color.seatVip);
    private final int doubleSeat = getContext().getColor(R.color.seatDouble);
    private static final int SOLD = Color.rgb(97, 97, 97);
    private static final int HELD = Color.rgb(144, 202, 249);
    private static final int MINE = Color.rgb(67, 160, 71);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private SeatChecker seatChecker;
    private String screenName = "";
    private int maxSelected = Integer.MAX_VALUE;
    private int rows;
    private int columns;

    public SeatTable(Context context) {
        this(context, null);
    }

    public SeatTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeatChecker getSeatChecker() {
        return seatChecker;
    }

    public void setSeatChecker(SeatChecker seatChecker) {
        this.seatChecker = seatChecker;
        invalidate();
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setMaxSelected(int maxSelected) {
        this.maxSelected = maxSelected;
    }

    public void setData(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        invalidate();
    }

    /** Seats selected here are told by the checker, so redrawing is all a reset needs. */
    public void resetSelected() {
        invalidate();
    }

    private float seatSize() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.min(width / (float) Math.max(columns + 1, 1), 40 * getResources().getDisplayMetrics().density);
    }

    private float top() {
        return seatSize() * 1.5f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (top() + seatSize() * (rows + 1));
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    /** Where seat (row, column) is drawn, in this view's coordinates. */
    public RectF seatRect(int row, int column) {
        float size = seatSize();
        float left = size / 2 + (column + (seatChecker == null ? 0 : seatChecker.getMarginLeftOfRow(row))) * size;
        float top = top() + row * size + (seatChecker == null ? 0 : seatChecker.getMarginTopOfRow(row));
        return new RectF(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = seatSize();
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(size / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(screenName, getWidth() / 2f, size, paint);
        if (seatChecker == null) return;
        paint.setTextSize(size / 3);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < seatChecker.getColumnOfRow(row); column++) {
                if (!seatChecker.isValidSeat(row, column) && !seatChecker.isDoubleSeat(row, column)
                        && seatChecker.getSoldStatus(row, column) == -100) continue;
                rect.set(seatRect(row, column));
                rect.inset(size / 10, size / 10);
                paint.setColor(colorOf(row, pairStart(row, column)));
                canvas.drawRoundRect(rect, size / 6, size / 6, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(seatChecker.getSeatName(row, column), rect.centerX(), rect.centerY() + size / 8, paint);
            }
        }
    }

    /** The second half of a double seat, at the right of the first, is drawn and taken with it. */
    private int pairStart(int row, int column) {
        return column > 0 && seatChecker.isDoubleSeat(row, column - 1) ? column - 1 : column;
    }

    private int colorOf(int row, int column) {
        if (seatChecker.isUserSelected(row, column)) return MINE;
        if (seatChecker.isSold(row, column)) return SOLD;
        if (seatChecker.isReverse(row, column) || seatChecker.isSelecting(row, column) || seatChecker.isSelected(row, column)) return HELD;
        if (seatChecker.isDoubleSeat(row, column)) return doubleSeat;
        if (seatChecker.isVIP(row, column)) return vip;
        return normal;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
        if (event.getAction() != MotionEvent.ACTION_UP || seatChecker == null) return false;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < seatChecker.getColumnOfRow(row); column++) {
                if (seatRect(row, column).contains(event.getX(), event.getY())) {
                    tap(row, pairStart(row, column));
                    return true;
                }
            }
        }
        return false;
    }

    private void tap(int row, int column) {
        if (seatChecker.isUserSelected(row, column)) {
            seatChecker.unCheck(row, column);
        } else if (seatChecker.isValidSeat(row, column) && !seatChecker.isSold(row, column)
                && !seatChecker.isReverse(row, column) && !seatChecker.isSelecting(row, column)
                && !seatChecker.isSelected(row, column)) {
            if (selectedCount() >= maxSelected) {
                seatChecker.notifiMaxSelect();
            } else {
                seatChecker.checked(row, column);
            }
        }
        invalidate();
    }

    private int selectedCount() {
        int count = 0;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < seatChecker.getColumnOfRow(row); column++) {
                if (seatChecker.isUserSelected(row, column)) count++;
            }
        }
        return count;
    }
}
