// Stand-in for the Google Play billing helper's Purchase (Play billing is not served here).
// Answers: the sku and purchase state of one purchase. Only tests of this package make one.
package net.welvenex.typedrawing.inapp;

/**
 * One purchase: its sku and its state (0 is purchased). The constructor is package-private; the
 * stand-in helper never makes one by itself, only a test hands one in (see IabHelper.testPurchase).
 */
public class Purchase {

    private final String sku;
    private final int purchaseState;

    Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
