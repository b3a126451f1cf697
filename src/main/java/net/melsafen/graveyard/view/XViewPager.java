/*
 * A ViewPager whose user swiping can be turned off from the swipeEnabled layout attribute or
 * setEnabledSweeping. While disabled, touch handling returns false before reaching ViewPager, so
 * the pager neither takes touches from its children nor pages by drag.
 */
package net.melsafen.graveyard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.melsafen.graveyard.R;

public class XViewPager extends ViewPager {
  private boolean sweepingEnabled = true;

  public XViewPager(Context context) {
    super(context);
    // Without attributes the field's initial true stays in force.
    applyAttributes(context, null);
  }

  public XViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyAttributes(context, attrs);
  }

  private void applyAttributes(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs,
              R.styleable.XViewPager,
              0, 0);
      try {
        // The swipe flag defaults to true.
        setEnabledSweeping(a.getBoolean(R.styleable.XViewPager_swipeEnabled, true));
      } finally {
        // Recycled in finally so the typed array is returned even if reading fails.
        a.recycle();
      }
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return this.sweepingEnabled
            && super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return this.sweepingEnabled && super.onTouchEvent(ev);
  }

  /**
   * @param sweepingEnabled the sweepingEnabled to set
   */
  public void setEnabledSweeping(boolean sweepingEnabled) {
    this.sweepingEnabled = sweepingEnabled;
  }
}
