/*
 * Wraps an inflated row holding an icon and an editable text field, set up once from XML
 * attributes at construction. All three constructors chain to the last one, which runs init; init
 * reads the styled attributes into fields, inflates the layout into this view, applies the fields
 * to the child views and adds the row. After that, getText, setText and focus work directly on the
 * inner EditText, not on the cached fields.
 */
package vn.talritix.veltania.helper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import vn.talritix.veltania.R;
import vn.talritix.veltania.helper.extension.ViewGroup_ExtensionsKt;

public class BetaEditText extends RelativeLayout {

    public BetaEditText(Context context) {
        this(context, null);
    }

    public BetaEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetaEditText(Context context, AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * These defaults hold only when no attribute set is given; once attributes are read, unset
     * strings become null and an unset input type becomes 0.
     */
    private int icon = 0;
    private String text = "";
    private String hint = "";
    private int inputType = -1;
    private int idNextFocus = -1;
    private int imeOptions = -1;

    private EditText editText;

    private void init(AttributeSet attrs) {

        if (attrs != null) {
            TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.BetaEditText, 0, 0);
            icon = typeArray.getResourceId(R.styleable.BetaEditText_iconRes, 0);
            text = typeArray.getString(R.styleable.BetaEditText_valueText);
            hint = typeArray.getString(R.styleable.BetaEditText_hintText);
            inputType = typeArray.getInt(R.styleable.BetaEditText_editInputType, 0);
            idNextFocus = typeArray.getInt(R.styleable.BetaEditText_editNextFocus, -1);
            imeOptions = typeArray.getInt(R.styleable.BetaEditText_editImeOptions, -1);
            typeArray.recycle();
        }

        View parent = ViewGroup_ExtensionsKt.inflate(this, R.layout.layout_beta_edittext);
        AppCompatImageView ivIcon = parent.findViewById(com.solrelix.veltania.R.id.ivIcon);
        ivIcon.setImageResource(icon);

        editText = parent.findViewById(R.id.edtContent);
        editText.setText(text);
        editText.setHint(hint);
        // Both the unset case (0 from XML) and the no-attributes case (-1) skip this, so the
        // layout's own input type stays.
        if (inputType > 0)
            editText.setInputType(inputType);
        if (idNextFocus >= 0)
            editText.setNextFocusDownId(idNextFocus);
        if (imeOptions >= 0)
            editText.setImeOptions(imeOptions);
        // This only affects the layout editor preview.
        if (isInEditMode())
            editText.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        addView(parent);
    }

    /**
     * Returns the live field content, so it includes what the user typed, not the value read at
     * construction.
     */
    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void focus() {
        if (editText != null)
            editText.requestFocus();
        else
            this.requestFocus();
    }
}
