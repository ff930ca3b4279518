/*
 * Stores and reads app settings as key-value pairs in one private SharedPreferences file, named by
 * PREF_NAME and used by every static helper here. Callers pass a Context and one of the KEY_
 * constants. Each call looks the file up again instead of caching it. Getters fall back to a fixed
 * default when a key is absent, setters write with commit(), and deletePref removes a single key.
 */
package net.welvenex.typedrawing.db;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    /**
     * Changing this name points every helper at a different file, so values saved under the old
     * name are no longer found.
     */
    private static final String PREF_NAME = "type_drawing";

    public static final String KEY_CURRENT_DRAWING_WORK_ID = "current_drawing_work_id";

    public static final String KEY_FONT_PACKAGE = "font_package";
    public static final String KEY_FONT_TYPE = "font_type";
    public static final String KEY_FONT_NAME = "font_name";
    public static final String KEY_FONT_FULL_PATH = "font_path";

    public static final String KEY_TEXT_SIZE_TYPE = "text_size_type";

    public static final String KEY_TEXT_SIZE = "text_size";
    public static final String KEY_TEXT_SPACING = "text_spacing";

    public static final String KEY_COLOR_HUE = "color_hue";
    public static final String KEY_COLOR_SATURATION = "color_saturation";
    public static final String KEY_COLOR_BRIGHTNESS = "color_brightness";

    public static final String KEY_COLOR_TYPE = "color_type";

    public static final String KEY_PRESET_COLOR_ITEM = "preset_color_item";

    public static final String KEY_RANDOM_COLOR_PACKAGE = "random_color_package";
    public static final String KEY_RANDOM_COLOR_NAME = "random_color_name";

    public static final String KEY_CLOSE_EVENT_POPUP = "close_event_popup";

    /**
     * Returns null when the key has never been written or was removed with deletePref.
     */
    public static String getStringPref(Context context, String name) {

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        return pref.getString(name, null);
    }

    public static void setStringPref(Context context, String name, String val) {

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(name, val);
        // commit() writes synchronously and blocks the calling thread until the write finishes;
        // its boolean result is discarded.
        editor.commit();
    }

    /**
     * Absent keys read as -1, so a stored -1 cannot be told apart from a missing value; use the
     * three-argument overload when -1 is a legal setting. Reading a key that was stored with a
     * different type makes SharedPreferences throw ClassCastException.
     */
    public static int getIntPref(Context context, String name) {

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        return pref.getInt(name, -1);

    }

    public static int getIntPref(Context context, String name, int default_val) {

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        return pref.getInt(name, default_val);

    }

    public static void setIntPref(Context context, String name, int value) {

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(name, value);
        editor.commit();

    }

    /**
     * Uses the same -1 fallback as getIntPref, here as -1.0f.
     */
    public static float getFloatPref(Context context, String name) {

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        return pref.getFloat(name, -1);

    }

    public static void setFloatPref(Context context, String name, float value) {

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(name, value);
        editor.commit();

    }

    public static void deletePref(Context context, String name) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.remove(name);
        editor.commit();
    }

}
