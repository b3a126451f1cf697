/*
 * Static view helpers: density conversion through the application's display metrics, rendering a
 * view into a bitmap, restyling tab labels, hiding the soft keyboard and a screen-size check. Each
 * method stands alone and none keeps state.
 */
package net.melsafen.graveyard.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import net.melsafen.graveyard.GraveyardApplication;

public class UiUtils {

    public static int dpToPx(int dp) {
	float scale = GraveyardApplication.me.getResources()
		.getDisplayMetrics().density;
	// Rounds to the nearest pixel, e.g. 3 dp at density 1.5 is 4.5, which becomes 5.
	return Math.round(dp * scale);
    }

    public static Bitmap captureView(View view, int width, int height) {
	Bitmap bitmap = Bitmap.createBitmap(width, height,
		Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(bitmap);
	// The view draws at the bitmap's origin; anything beyond width by height is cut off.
	view.draw(canvas);
	return bitmap;
    }

    public static void styleTabLayout(TabLayout t) {
	// Expects the layout's first child to hold one ViewGroup per tab, and styles only the tabs
	// present at call time, so call it after the tabs are added.
	ViewGroup vg = (ViewGroup) t.getChildAt(0);
	int tabsCount = vg.getChildCount();
	for (int j = 0; j < tabsCount; j++) {
	    ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
	    int tabChildsCount = vgTab.getChildCount();
	    for (int i = 0; i < tabChildsCount; i++) {
		View tabViewChild = vgTab.getChildAt(i);
		if (tabViewChild instanceof TextView) {
		    TextView t1 = (TextView) tabViewChild;
		    t1.setTypeface(GraveyardApplication.typeface,
			    android.graphics.Typeface.BOLD);
		    t1.setSingleLine();
		    t1.setMaxLines(1);
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			t1.setAllCaps(false);
		}
	    }
	}
    }

    public static void hideKeyboard(View v) {
	// Any failure, such as a missing input method service, is swallowed so the call never throws.
	try {
	    InputMethodManager imm = (InputMethodManager) v.getContext()
		    .getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(v.getWindowToken(),
		    InputMethodManager.HIDE_NOT_ALWAYS);
	} catch (Throwable th) {

	}

    }

	/**
	 * Counts large and extra-large screen layouts as tablets.
	 */
	public static boolean isTablet(Context context) {
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}
}
