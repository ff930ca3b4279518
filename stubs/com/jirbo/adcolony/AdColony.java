// Stand-in for the AdColony SDK entry point (the AdColony SDK is not served here).
// Answers: configure/pause/resume do nothing, no video ever becomes available (availability
// listeners are never called), isTablet() tells from the configured activity's screen size.
package com.jirbo.adcolony;

import android.app.Activity;
import android.content.res.Configuration;

public final class AdColony {

    private static boolean tablet;

    private AdColony() {
    }

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        int screenSize = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        tablet = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * No video is ever available, so the listener is never called.
     */
    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
    }

    /**
     * True when the activity last given to configure has a large or bigger screen.
     */
    public static boolean isTablet() {
        return tablet;
    }

    public static void pause() {
    }

    public static void resume(Activity activity) {
    }
}
