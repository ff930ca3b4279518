/*
 * Constants for in-app purchase result keys, item codes and name prefixes, an ItemType enum with
 * fixed integer values, and a lookup of an ItemPackage by item code.
 */
package net.welvenex.typedrawing.utils;

import java.util.ArrayList;

public class ItemPurchaseUtil {

    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public static final String ITEM_CODE_REMOVE_AD = "remove_advertisement";
    public static final String ITEM_CODE_PRO_BUNDLE = "pro_bundle";

    public static final String ITEM_FONT_PREFIX = "fontpack";
    public static final String ITEM_COLOR_PREFIX = "randomcolorpack";
    public static final String ITEM_PRO_BUNDLE_PREFIX = "pro_bundle";
    public static final String ITEM_REMOVE_AD_PREFIX = "remove_ad";

    public static final String ITEM_INTERSTITIAL_AD_FILE = "interstitial.txt";

    public static final String KEY_ITEM_TYPE = "item_type";
    public static final String KEY_ITEM_CODE = "item_code";

    public static final String KEY_INTERSTITIAL_ID = "interstitial_id";

    /**
     * Each type carries a fixed int that getType maps back. Unknown values give None rather than
     * failing: getType(4) gives ProBundle, getType(9) gives None.
     */
    public enum ItemType {
        None(0),
        Color(1),
        Font(2),
        RemoveAd(3),
        ProBundle(4),
        Try1Hour(5);

        private int value;

        ItemType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ItemType getType(int value) {
            for (ItemType t : ItemType.values()) {
                if (t.getValue() == value)
                    return t;
            }
            return None;
        }
    }

    /**
     * Linear search that compares codes ignoring case and returns the first match, or null when
     * none matches or itemCode is null. Every package in the list must have a non-null item code,
     * or the comparison throws.
     */
    public static ItemPackage getPackageByItemCode(ArrayList<ItemPackage> packageArrayList, String itemCode) {
        for (ItemPackage item : packageArrayList) {
            if (item.getItemCode().equalsIgnoreCase(itemCode)) {
                return item;
            }
        }
        return null;
    }
}
