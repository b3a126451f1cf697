package net.melsafen.graveyard;

/**
 * Attribute arrays of res/values/attrs.xml, in the order aapt sorts them.
 */
public final class Styleables {

    public static final class ViewStyleables {
        // 2: left drawable, 3: right drawable, 4: tint colour
        public static final int[] CustomView = R.styleable.CustomView;
        // 0: swipe flag
        public static final int[] XViewPager = R.styleable.XViewPager;
    }
}
