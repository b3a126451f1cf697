/*
 * One static method, used by the custom button and edit field at construction, sets their compound
 * drawables from layout attributes; views whose XML sets neither drawable are left untouched.
 */
package net.melsafen.graveyard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.widget.TextView;

import net.melsafen.graveyard.R;

/**
 * Reads left and right drawables and an optional tint colour from the CustomView styleable.
 */
public class DrawableStyler {

    public static void applyCompoundDrawables(TextView view, Context context, AttributeSet attrs) {
	Drawable l = null;
	Drawable r = null;

	TypedArray typedArray = context.obtainStyledAttributes(attrs,
		R.styleable.CustomView);

	// From Lollipop the typed array loads the drawables directly; older versions resolve the
	// resource ids through AppCompatResources, which can also inflate vector drawables there.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    l = typedArray.getDrawable(R.styleable.CustomView_drawableLeftCompat);
	    r = typedArray.getDrawable(R.styleable.CustomView_drawableRightCompat);
	} else {
	    // -1 marks an absent attribute.
	    int lRes = typedArray.getResourceId(R.styleable.CustomView_drawableLeftCompat, -1);
	    int rRes = typedArray.getResourceId(R.styleable.CustomView_drawableRightCompat, -1);
	    if (lRes != -1)
		l = AppCompatResources.getDrawable(context, lRes);
	    if (rRes != -1)
		r = AppCompatResources.getDrawable(context, rRes);
	}
	if (l != null || r != null) {
	    // One tint, if given, applies to both drawables.
	    int tintColorId = typedArray.getResourceId(R.styleable.CustomView_drawableTintColor, -1);
	    if (l != null && tintColorId != -1) {
		android.support.v4.graphics.drawable.DrawableCompat.setTintList(l, android.support.v4.content.ContextCompat.getColorStateList(context, tintColorId));
	    }
	    if (r != null && tintColorId != -1) {
		android.support.v4.graphics.drawable.DrawableCompat.setTintList(r, android.support.v4.content.ContextCompat.getColorStateList(context, tintColorId));
	    }

	    // Top and bottom drawables are set to null, replacing any the view had.
	    view.setCompoundDrawablesWithIntrinsicBounds(l, null, r, null);
	}
	typedArray.recycle();
    }
}
