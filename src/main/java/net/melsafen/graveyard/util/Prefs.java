/*
 * Static helpers that read and write booleans and ints in the app's default shared preferences,
 * returning the given default for absent keys.
 */
package net.melsafen.graveyard.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class Prefs {

    public static Boolean getBoolean(Context context, String key, boolean def) {
	return PreferenceManager.getDefaultSharedPreferences(context)
		.getBoolean(key, def);
    }

    /**
     * def is unboxed, so it must not be null.
     */
    public static Integer getInt(Context context, String key, Integer def) {
	return PreferenceManager.getDefaultSharedPreferences(context).getInt(
		key, def);
    }

    public static void putInt(Context context, String key, Integer val) {
	// apply updates the in-memory value at once and writes to disk in the background.
	PreferenceManager.getDefaultSharedPreferences(context).edit()
		.putInt(key, val).apply();
    }

    public static void putBoolean(Context context, String key, boolean val) {
	PreferenceManager.getDefaultSharedPreferences(context).edit()
		.putBoolean(key, val).apply();
    }

}
