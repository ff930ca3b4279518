/*
 * Value object describing one purchasable item: its type, code, purchase and trial state, plus a
 * package name, index and interstitial ad id. Lombok's @Data generates getters, setters, equals,
 * hashCode and toString. The constructor sets only the first six fields; the rest keep null or
 * zero until set.
 */
package net.welvenex.typedrawing.utils;

import lombok.Data;

@Data
public class ItemPackage {
    private ItemPurchaseUtil.ItemType itemType;
    private String itemCode;
    private boolean purchaseProBundle;
    private boolean purchase;
    private boolean enableTry;
    private long tryDate;
    private String packageName;
    private int index;
    private String interstitialAdId;

    public ItemPackage(ItemPurchaseUtil.ItemType itemType, String itemCode, boolean purchaseProBundle, boolean purchase,
            boolean enableTry, long tryDate) {
        this.itemType = itemType;
        this.itemCode = itemCode;
        this.purchaseProBundle = purchaseProBundle;
        this.purchase = purchase;
        this.enableTry = enableTry;
        this.tryDate = tryDate;
    }
}
