/*
 * Shows a menu entry as a text view with a title, an optional start icon and, while selected, a
 * marker drawable at the end, coloring the text and icon by selection state. Every constructor
 * ends in init, which reads XML attributes if there are any, then sets the background, font and
 * text and builds the icon. Later, changeSelected and changeIcon rebuild the icon and colors from
 * the stored fields. The icon ids, the selection flag and the overlay flag are read by both paths,
 * so changeIcon relies on changeSelected to redraw.
 */
package vn.talritix.veltania.helper.view.betamenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import vn.talritix.veltania.R;

public class BetaMenuItem extends androidx.appcompat.widget.AppCompatTextView {

    /**
     * -1 means no icon; the drawable-building branches skip any negative id.
     */
    private int icon = -1;
    private int iconSelected = -1;
    private String title = "";
    private boolean isSelected = false;
    /**
     * Kept between calls. If no branch assigns it, for example when icon stays -1, the previously
     * built drawable is reused.
     */
    private Drawable leftDrawable = null;
    private String menuTag = "";
    /**
     * When true, one icon is tinted with the selection color. When false, iconSelected replaces
     * the icon while the item is selected, and no tint is applied.
     */
    private boolean isOverlay = true;

    public BetaMenuItem(Context context) {
        this(context, null);
    }

    /**
     * init already ran inside this(...) with the default icon, title and selection, so it runs
     * again once these are set.
     */
    public BetaMenuItem(Context context, int icon, String title, boolean selected) {
        this(context, null);
        this.icon = icon;
        this.title = title;
        this.isSelected = selected;
        init(context, null);
    }

    public BetaMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetaMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.BetaMenuItem, 0, 0);

            // The -1 default matches the field default when the attribute is absent. The
            // four-argument constructor passes null on its second init call, so the values it set
            // are not overwritten here.
            icon = styledAttributes.getResourceId(R.styleable.BetaMenuItem_iconRes, -1);
            iconSelected = styledAttributes.getResourceId(R.styleable.BetaMenuItem_iconSelected, -1);
            title = styledAttributes.getString(R.styleable.BetaMenuItem_menuTitle);
            if (title == null) title = "";
            menuTag = styledAttributes.getString(R.styleable.BetaMenuItem_menuTag);
            if (menuTag == null) menuTag = "";
            isSelected = styledAttributes.getBoolean(R.styleable.BetaMenuItem_isSelected, false);
            isOverlay = styledAttributes.getBoolean(R.styleable.BetaMenuItem_isOverlay, true);

            styledAttributes.recycle();
        }

        //here we will use default android selectableItemBackground for press effect
        TypedValue outValue = new TypedValue();
        // Resolving with references followed yields the theme's press-feedback background as a
        // resource id for setBackgroundResource.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        setBackgroundResource(outValue.resourceId);

        setText(title);
        setTextColor(isSelected ? getResources().getColor(R.color.colorPrimaryDark) : getResources().getColor(R.color.textDark));

        // In the layout editor preview, the font resource is not loaded, and a built-in bold face
        // is used instead.
        if (!isInEditMode()) {
            setTypeface(ResourcesCompat.getFont(context, R.font.oswald_regular));
            // Pixel units are used because getDimension has already converted the dimension to
            // pixels, so using another unit would scale it twice.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_normal));
        } else {
            setTypeface(Typeface.DEFAULT_BOLD);
        }
        setGravity(Gravity.CENTER_VERTICAL);

        // For example, with isOverlay false, isSelected true and iconSelected set, the selected
        // icon is shown untinted; in every other case the plain icon is used if it exists.
        if (!isOverlay && isSelected && iconSelected >= 0) {
            leftDrawable = VectorDrawableCompat.create(context.getResources(), iconSelected, null);
        } else if (icon >= 0) {
            leftDrawable = VectorDrawableCompat.create(context.getResources(), icon, null);
        }

        if (leftDrawable != null && isOverlay) {
            // The same selection color is applied both as a color filter and as a tint.
            leftDrawable.setColorFilter(isSelected ? getResources().getColor(R.color.colorPrimaryDark) : getResources().getColor(R.color.textDark), PorterDuff.Mode.SRC_ATOP);
            DrawableCompat.setTint(leftDrawable, isSelected ? getResources().getColor(R.color.colorPrimaryDark) : getResources().getColor(R.color.textDark));
            DrawableCompat.setTintMode(leftDrawable, PorterDuff.Mode.MULTIPLY);
        }
        // Relative slots follow the layout direction: the icon goes at the start and the rounded
        // marker at the end, only while selected.
        this.setCompoundDrawablesRelativeWithIntrinsicBounds(
                leftDrawable,
                null,
                null,
                isSelected ? ResourcesCompat.getDrawable(context.getResources(), R.drawable.shape_primary_radius, null) : null
        );

        //icon padding
        setCompoundDrawablePadding((int) (8 * context.getResources().getDisplayMetrics().density));
    }

    /**
     * Repeats init's icon, tint, text-color and end-marker steps but leaves the font and
     * background alone. Each call creates a new drawable from the stored ids.
     */
    public void changeSelected(boolean selected) {
        isSelected = selected;

        if (!isOverlay && isSelected && iconSelected >= 0) {
            leftDrawable = VectorDrawableCompat.create(getResources(), iconSelected, null);
        } else if (icon >= 0) {
            leftDrawable = VectorDrawableCompat.create(getResources(), icon, null);
        }

        if (leftDrawable != null && isOverlay) {
            leftDrawable.setColorFilter(selected ? getResources().getColor(R.color.colorPrimaryDark) : getResources().getColor(R.color.textDark), PorterDuff.Mode.SRC_ATOP);
            DrawableCompat.setTint(leftDrawable, selected ? getResources().getColor(R.color.colorPrimaryDark) : getResources().getColor(R.color.textDark));
            DrawableCompat.setTintMode(leftDrawable, PorterDuff.Mode.MULTIPLY);
        }

        this.setTextColor(selected ? getResources().getColor(R.color.colorPrimaryDark) : getResources().getColor(R.color.textDark));
        this.setCompoundDrawablesRelativeWithIntrinsicBounds(
                leftDrawable,
                null,
                null,
                selected ? ResourcesCompat.getDrawable(getResources(), R.drawable.shape_primary_radius, null) : null
        );
    }

    public String getMenuTag() {
        return menuTag;
    }

    /**
     * Stores null as given, whereas init replaces a missing attribute with "".
     */
    public void setMenuTag(String menuTag) {
        this.menuTag = menuTag;
    }

    /**
     * Stores the new id first, so the redraw that follows picks it up with the current selection.
     */
    public void changeIcon(int icon) {
        this.icon = icon;
        //apply selection too
        changeSelected(this.isSelected);
    }
}
