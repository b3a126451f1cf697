/*
 * An edit field that sets the application typeface when constructed, bold when the XML textStyle
 * attribute is exactly 0x1, and applies compound drawables and tint through DrawableStyler when
 * attributes are given. readAttributes must run before applyTypeface, since the latter reads the
 * stored textStyle.
 */
package net.melsafen.graveyard.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import net.melsafen.graveyard.GraveyardApplication;

public class CustomEditText extends AppCompatEditText {

    private String textStyle;

    public CustomEditText(Context context) {
	super(context);

	applyTypeface();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
	super(context, attrs);

	readAttributes(context, attrs);
	applyTypeface();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
	super(context, attrs, defStyleAttr);

	readAttributes(context, attrs);
	applyTypeface();
    }

    private void applyTypeface() {
	// The null check covers the plain constructor and layouts without textStyle.
	if (textStyle != null && textStyle.equals("0x1"))
	    this.setTypeface(GraveyardApplication.me.getTypeface(), Typeface.BOLD);
	else
	    this.setTypeface(GraveyardApplication.me.getTypeface());

    }

    private void readAttributes(Context context, AttributeSet attrs) {
	textStyle = attrs.getAttributeValue(
		"http://schemas.android.com/apk/res/android", "textStyle");

	DrawableStyler.applyCompoundDrawables(this, context, attrs);
    }
}
