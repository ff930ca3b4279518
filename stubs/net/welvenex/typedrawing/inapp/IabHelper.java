// Stand-in for the Google Play in-app billing helper IabHelper (Play billing is not served here).
// Answers unpaid: setup succeeds, the inventory holds no purchase, a purchase flow fails with no
// Purchase, and no activity result is ever the helper's. Only a test may set testPurchase.
package net.welvenex.typedrawing.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Talks to no store. Setup and the inventory query report on the main looper, after the call has
 * returned, as the real helper does; the purchase flow reports at once. Nothing is reported after
 * dispose.
 */
public class IabHelper {

    /** The response the real helper gives when the billing service cannot be reached. */
    private static final int BILLING_UNAVAILABLE = 3;

    /**
     * Seam for tests of this package only: null (the default) answers unpaid. A test that sets it
     * gets it in every queried inventory, and a purchase flow for its sku reports it bought. No main
     * code sets it; a test that sets it clears it again.
     */
    static Purchase testPurchase;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed = false;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed && listener != null) {
                    listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
                }
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        if (testPurchase != null) {
            inventory.addPurchase(testPurchase);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed && listener != null) {
                    listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (listener == null) {
            return;
        }
        if (testPurchase != null && testPurchase.getSku().equals(sku)) {
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), testPurchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_UNAVAILABLE, "No store can be reached: " + sku + " is not bought."), null);
        }
    }

    /**
     * No purchase activity is ever started, so no result is the helper's: always false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
