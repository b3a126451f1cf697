/*
 * A button that always takes the application typeface, bold only when the XML textStyle attribute
 * reads exactly 0x1, and that also loads compound drawables through DrawableStyler. Constructors
 * with attributes read them before applying the typeface; the plain constructor uses the regular
 * face.
 */
package net.melsafen.graveyard.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import net.melsafen.graveyard.GraveyardApplication;

public class CustomButton extends AppCompatButton {

    private String textStyle;

    public CustomButton(Context context) {
	super(context);

	applyTypeface();
    }

    public CustomButton(Context context, AttributeSet attrs) {
	super(context, attrs);

	readAttributes(context, attrs);
	applyTypeface();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
	super(context, attrs, defStyleAttr);

	readAttributes(context, attrs);
	applyTypeface();
    }

    private void applyTypeface() {
	// A missing attribute leaves textStyle null, which selects the regular face.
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
