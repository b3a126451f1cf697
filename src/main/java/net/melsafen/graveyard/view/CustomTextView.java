/*
 * A text view that sets the application typeface on construction, bold only when the XML textStyle
 * attribute is exactly 0x1; unlike the button and edit field it reads no compound drawables.
 */
package net.melsafen.graveyard.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import net.melsafen.graveyard.GraveyardApplication;

public class CustomTextView extends AppCompatTextView {

    /**
     * Starts empty, but readAttributes overwrites it with null when the attribute is absent, which
     * applyTypeface also treats as regular.
     */
    private String textStyle = "";

    public CustomTextView(Context context) {
	super(context);

	applyTypeface();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
	super(context, attrs);

	readAttributes(attrs);
	applyTypeface();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
	super(context, attrs, defStyleAttr);

	readAttributes(attrs);
	applyTypeface();
    }

    private void applyTypeface() {
	if (textStyle != null && textStyle.equals("0x1"))
	    this.setTypeface(GraveyardApplication.me.getTypeface(), Typeface.BOLD);
	else
	    this.setTypeface(GraveyardApplication.me.getTypeface());
    }

    private void readAttributes(AttributeSet attrs) {
	textStyle = attrs.getAttributeValue(
		"http://schemas.android.com/apk/res/android", "textStyle");
    }
}
