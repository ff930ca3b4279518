/*
 * Finds which activities accept an image share and launches a share to a chosen one.
 * isAppInstalled and getShareComponent both build the same image send intent and ask
 * PackageManager for matching default activities. Both match on a substring of the activity class
 * name: the first reports whether any match exists, and the second returns the first match as a
 * ComponentName or null. shareImgOnFacebook targets the component found for SHARE_APP_ID_FACEBOOK,
 * attaches the file as a stream URI with title, text and subject, grants that package access to
 * the URI, and starts the activity.
 */
package net.welvenex.typedrawing.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.List;

public class ImageShareUtil {
    public static final String MARKET_PARAM = "market://details?id=";
    public static final String MARKET_ID_FACEBOOK = "com.facebook.katana";
    /**
     * Searched for within resolved activity class names, not compared to a package name.
     */
    public static final String SHARE_APP_ID_FACEBOOK = "facebook";

    private static final String TAG = ImageShareUtil.class.getSimpleName();

    /**
     * Checks only activities that accept this send intent, so a package without such an activity
     * gives false. Every resolved activity is logged until a match is found.
     */
    public static boolean isAppInstalled(Context context, String appId) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TITLE, "TypeDrawing");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=net.welvenex.typedrawing");
        final PackageManager packageManager = context.getPackageManager();
        List resInfo = packageManager.queryIntentActivities(shareIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        boolean hasTargetApp = false;
        for (Object object : resInfo) {
            ResolveInfo resolveInfo = (ResolveInfo) object;
            Log.d(TAG, "activityInfo name : " + resolveInfo.activityInfo.name);
            Log.d(TAG, "activityInfo package name : " + resolveInfo.activityInfo.applicationInfo.packageName);
            // The match is a case-sensitive substring test on the class name, so any activity
            // whose class name includes appId counts.
            if (resolveInfo.activityInfo.name.contains(appId)) {
                hasTargetApp = true;
                break;
            }
        }
        return hasTargetApp;
    }

    /**
     * Runs the same query as isAppInstalled but returns the first match as package plus class, so
     * an intent can target it; returns null when nothing matches.
     */
    public static ComponentName getShareComponent(Context context, String id) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TITLE, "TypeDrawing");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=net.welvenex.typedrawing");
        final PackageManager packageManager = context.getPackageManager();
        List resInfo = packageManager.queryIntentActivities(shareIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        ComponentName shareComponent = null;
        for (Object object : resInfo) {
            ResolveInfo resolveInfo = (ResolveInfo) object;

            if (resolveInfo.activityInfo.name.contains(id)) {
                Log.d(TAG, "activityInfo name : " + resolveInfo.activityInfo.name);
                Log.d(TAG, "activityInfo package name : " + resolveInfo.activityInfo.applicationInfo.packageName);
                shareComponent = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                break;
            }
        }
        return shareComponent;
    }

    public static void shareImgOnFacebook(Context context, String imagePath) {
        ComponentName shareComponent = getShareComponent(context, ImageShareUtil.SHARE_APP_ID_FACEBOOK);
        // When no matching activity exists, nothing is launched and the caller gets no signal.
        if (shareComponent != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.setComponent(shareComponent);
            Uri uri = Uri.fromFile(new File(imagePath));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TITLE, "TypeDrawing");
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=net.welvenex.typedrawing");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                    "https://play.google.com/store/apps/details?id=net.welvenex.typedrawing");
            // Read and write access to the file URI is granted to the target package before the
            // launch.
            context.grantUriPermission(shareComponent.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivity(shareIntent);
        }
    }
}
