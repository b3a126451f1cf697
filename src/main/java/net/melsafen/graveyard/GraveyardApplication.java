package net.melsafen.graveyard;

import android.app.Application;
import android.graphics.Typeface;

import net.melsafen.log.LogFactory;

/**
 * Sets up logging before any class asks LogFactory for a logger, and holds the typeface that the
 * custom views use.
 */
public class GraveyardApplication extends Application {

    /**
     * Static; null until onCreate runs.
     */
    public static GraveyardApplication me;
    public static Typeface typeface;

    @Override
    public void onCreate() {
        super.onCreate();
        me = this;
        LogFactory.init("Graveyard");
        // Null before onCreate, so a view built earlier would get null.
        typeface = Typeface.DEFAULT;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
