package net.melsafen.graveyard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.widget.TextView;

import net.melsafen.graveyard.Styleables;

/**
 * Reads left and right drawables from indices 2 and 3 of the styleable and an optional tint colour
 * from index 4.
 */
public class DrawableStyler {

    public static void applyCompoundDrawables(TextView view, Context context, AttributeSet attrs) {
	Drawable l = null;
	Drawable r = null;

	TypedArray typedArray = context.obtainStyledAttributes(attrs,
		Styleables.ViewStyleables.CustomView);

	// Older API levels cannot inflate vector drawables from attributes, so resource ids are
	// resolved through AppCompatResources.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    l = typedArray.getDrawable(2);
	    r = typedArray.getDrawable(3);
	} else {
	    int lRes = typedArray.getResourceId(2, -1);
	    int rRes = typedArray.getResourceId(3, -1);
	    if (lRes != -1)
		l = AppCompatResources.getDrawable(context, lRes);
	    if (rRes != -1)
		r = AppCompatResources.getDrawable(context, rRes);
	}
	// Compound drawables are replaced only when at least one side is given; otherwise existing
	// ones are kept.
	if (l != null || r != null) {
	    int tintColorId = typedArray.getResourceId(4, -1);
	    if (l != null && tintColorId != -1) {
		android.support.v4.graphics.drawable.DrawableCompat.setTintList(l, android.support.v4.content.ContextCompat.getColorStateList(context, tintColorId));
	    }
	    if (r != null && tintColorId != -1) {
		android.support.v4.graphics.drawable.DrawableCompat.setTintList(r, android.support.v4.content.ContextCompat.getColorStateList(context, tintColorId));
	    }

	    view.setCompoundDrawablesWithIntrinsicBounds(l, null, r, null);
	}
	typedArray.recycle();
    }
}
