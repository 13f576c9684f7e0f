/*
 * Shows an icon next to a read-only text with an optional hint, set up once from XML attributes.
 * Every constructor ends in init, which reads the icon, value and hint, inflates the layout into
 * this view, puts them into the image and text children and adds the row; setText later replaces
 * the shown value.
 */
package vn.talritix.veltania.helper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import vn.talritix.veltania.R;
import vn.talritix.veltania.helper.extension.ViewGroup_ExtensionsKt;

public class BetaSelectionView extends RelativeLayout {

    public BetaSelectionView(Context context) {
        this(context, null);
    }

    public BetaSelectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetaSelectionView(Context context, AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private int icon = 0;
    private String text = "";
    private String hint = "";

    private void init(AttributeSet attrs) {

        if (attrs != null) {
            TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.BetaSelectionView, 0, 0);
            // Unset strings come back as null.
            icon = typeArray.getResourceId(R.styleable.BetaSelectionView_iconRes, 0);
            text = typeArray.getString(R.styleable.BetaSelectionView_valueText);
            hint = typeArray.getString(R.styleable.BetaSelectionView_hintText);
            typeArray.recycle();
        }

        View parent = ViewGroup_ExtensionsKt.inflate(this, R.layout.layout_beta_selection_view);
        AppCompatImageView ivIcon = parent.findViewById(com.solrelix.veltania.R.id.ivIcon);
        // A resource id of 0 is passed on unchanged when no icon attribute was given.
        ivIcon.setImageResource(icon);
        ((AppCompatTextView) parent.findViewById(com.solrelix.veltania.R.id.tvContent)).setText(text);
        ((AppCompatTextView) parent.findViewById(com.solrelix.veltania.R.id.tvContent)).setHint(hint);
        addView(parent);
    }

    /**
     * Keeps the cached text in step with the display; the lookup searches this view's children and
     * is skipped if the text child is not present.
     */
    public void setText(String text) {
        this.text = text;
        if (findViewById(com.solrelix.veltania.R.id.tvContent) != null)
            ((AppCompatTextView) findViewById(com.solrelix.veltania.R.id.tvContent)).setText(text);
    }
}
