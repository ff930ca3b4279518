// Stand-in for the Google Play billing helper's Inventory (Play billing is not served here).
// Answers: the purchases the store holds, by sku; the stand-in store holds none.
package net.welvenex.typedrawing.inapp;

import java.util.HashMap;
import java.util.Map;

/**
 * Purchases by sku. getPurchase answers null for an sku that is not held.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    Inventory() {
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
