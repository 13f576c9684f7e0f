/*
 * Shows a time and a seat text as one clickable row and reports the attached show and film to a
 * listener when tapped. The code constructor chains through the XML constructors, so init first
 * inflates the row with null attrs and both texts stay empty; only afterwards are the given values
 * stored and shown through changeText.
 */
package vn.talritix.veltania.helper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import vn.talritix.veltania.R;
import vn.talritix.veltania.helper.extension.ViewGroup_ExtensionsKt;
import vn.talritix.veltania.model.FilmModel;
import vn.talritix.veltania.model.ShowModel;

public class ItemTimeBooking extends ConstraintLayout {

    private String time = "";
    private String seat = "";
    private TextView tvTime;
    private TextView tvSeat;
    private ShowModel showModel;
    private FilmModel filmModel;
    private TimeSelectListener listener;

    public void setListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    public ItemTimeBooking(Context context, String time, String seat, ShowModel showModel, FilmModel filmModel, TimeSelectListener listener) {
        this(context, null);
        this.time = time;
        this.showModel = showModel;
        this.seat = seat;
        this.listener = listener;
        this.filmModel = filmModel;
        changeText();
    }

    public ItemTimeBooking(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemTimeBooking(Context context, AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.ItemTimeBooking, 0, 0);
            // Either may be null when unset.
            time = typeArray.getString(R.styleable.ItemTimeBooking_timeText);
            seat = typeArray.getString(R.styleable.ItemTimeBooking_seatText);
            typeArray.recycle();
        }
        View parent = ViewGroup_ExtensionsKt.inflate(this, R.layout.item_time_booking);
        tvTime = parent.findViewById(R.id.tvTimeBooking);
        tvSeat = parent.findViewById(R.id.tvSeatBooking);
        tvTime.setText(time);
        tvSeat.setText(seat);
        // The listener and both models are read at click time, so setListener or the code
        // constructor can supply them after the row is built; a click with no listener does
        // nothing, and rows from XML pass null models.
        parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onTimeSelected(showModel, filmModel);
            }
        });
        addView(parent);
    }

    private void changeText() {
        if (tvTime == null) return;
        tvTime.setText(time);
        tvSeat.setText(seat);
    }

    /**
     * Replaces both texts and shows them at once through changeText.
     */
    public void setContent(String time, String seat) {
        this.time = time;
        this.seat = seat;
        changeText();
    }

    /**
     * Called from the row's click with the models given to the code constructor, or with null for
     * rows built from XML.
     */
    public interface TimeSelectListener {
        void onTimeSelected(ShowModel showModel, FilmModel filmModel);
    }
}
