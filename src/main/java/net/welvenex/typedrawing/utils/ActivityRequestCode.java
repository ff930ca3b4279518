/*
 * Integer request codes used when starting activities for a result, so each result can be matched
 * to its request; all six values differ.
 */
package net.welvenex.typedrawing.utils;

public class ActivityRequestCode {
    public static final int ITEM_PURCHASE_REQUEST_CODE = 10001;

    // import image from photo
    public static final int IMPORT_PHOTO_REQUEST_CODE = 3;

    // import image from gallery
    public static final int GALLERY_REQUEST_CODE = 4;

    public static final int CANVAS_REQUEST_CODE = 5;

    public static final int INTERSTITIAL_AD_REQUEST_CODE = 6;

    public static final int EXPORT_REQUEST_CODE = 7;
}
