package net.welvenex.typedrawing.utils;

import android.os.Build;

/**
 * Checks of the SDK version the app runs on.
 */
public class ApplicationUtils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
