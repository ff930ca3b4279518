/*
 * Wraps IabHelper for billing setup, inventory queries and purchases. Results go to three
 * caller-set listener interfaces, and purchase flags are stored through DBManager. The order is:
 * set the listeners, call setup and wait for onSetupComplete, then call queryInventory or
 * purchase. The host activity must forward onActivityResult to handleActivityResult so the
 * purchase flow can finish. The callbacks call the listeners directly, so each listener must be
 * set before its result arrives.
 */
package net.welvenex.typedrawing.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.utils.ItemPackage;

public class InAppBillingManager {

    private static final String TAG = InAppBillingManager.class.getSimpleName();

	private static final String APP_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    private Context context;
    private IabHelper iabHelper;

    private OnSetupCompleteListener setupCompleteListener;
    private QueryInventoryCompleteListener queryInventoryCompleteListener;
    private PurchaseCompleteListener purchaseCompleteListener;
    private IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
    	@Override
    	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // On failure the listener gets false and the stored flags are left as they were.
            if (result.isFailure()) {
    			Log.d(TAG, "Failed to query inventory: " + result);
                queryInventoryCompleteListener.onQueryInventoryCompleted(false);
            } else {
                boolean proBundlePurchased = false;
                // Iterates the items stored in the database, not the inventory. Each item is
                // marked purchased only if the inventory holds a purchase for its code in state 0;
                // otherwise it is marked unpurchased and written back.
                ArrayList<ItemPackage> itemPackages = DBManager.getInstance(context).getInventoryItemList();
                for (ItemPackage itemPackage : itemPackages) {
                    Purchase purchase = inventory.getPurchase(itemPackage.getItemCode());
                    if (purchase != null && purchase.getPurchaseState() == 0) {
                        itemPackage.setPurchase(true);
                        Log.d(TAG, "Sku : " + purchase.getSku() + ", state : " + purchase.getPurchaseState());
                    } else {
                        itemPackage.setPurchase(false);
                    }
                    DBManager.getInstance(context).updateInventoryItem(itemPackage);

                    // The pro bundle flag becomes true if any purchased item code contains
                    // "pro_bundle"; if none does, the flag is stored as false.
                    if (itemPackage.getItemCode().contains("pro_bundle") && purchase != null && purchase.getPurchaseState() == 0) {
                        proBundlePurchased = true;
                    }
                }

                DBManager.getInstance(context).setProBundlePurchase(proBundlePurchased);

                queryInventoryCompleteListener.onQueryInventoryCompleted(true);
            }
        }
    };

    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    	@Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            // A failed purchase only shows a toast; no database flag changes.
            if (result.isFailure()) {
                Toast.makeText(context, "Purchase Error", Toast.LENGTH_LONG).show();
            } else {
                // Only purchases in state 0 are recorded.
                if (info != null && info.getPurchaseState() == 0) {
                    Log.d(TAG, "purchase item code : " + info.getSku());
                    DBManager.getInstance(context).setItemPurchase(true, info.getSku());
                    if (info.getSku() != null) {
                        if (info.getSku().contains("pro_bundle")) {
                            DBManager.getInstance(context).setProBundlePurchase(true);
                        }
                    }
                }
            }
            // Called on both success and failure; sku is null when no purchase info came back.
            purchaseCompleteListener.onPurchaseCompleted(result.isSuccess(), info != null ? info.getSku() : null);
        }
    };

    public InAppBillingManager(Context context) {
    	this.context = context;
    }

	public void setup() {
        // Setup runs asynchronously, and its outcome reaches setupCompleteListener.
        iabHelper = new IabHelper(context, APP_PUBLIC_KEY);
        Log.d(TAG, "Starting setup.");
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                setupCompleteListener.onSetupComplete(result.isSuccess());
            }
        });
	}

	public void dispose() {
        // iabHelper is set to null only when dispose returns without throwing.
        try {
            if (iabHelper != null) {
                iabHelper.dispose();
            }
            iabHelper = null;
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Exception : " + e);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs setup to have been called; returns whether the helper consumed this result.
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }
    public void setOnSetupCompletionListener(OnSetupCompleteListener listener) {
    	setupCompleteListener = listener;
    }
    public void setOnQueryInventoryCompleteListener(QueryInventoryCompleteListener listener) {
        queryInventoryCompleteListener = listener;
    }

    public void setOnPurchaseCompleteListener(PurchaseCompleteListener listener) {
        purchaseCompleteListener = listener;
    }

    public void queryInventory() {
        // Asynchronous; the result goes to queryInventoryFinishedListener, which updates the
        // database before notifying the caller.
        iabHelper.queryInventoryAsync(queryInventoryFinishedListener);
    }

    public void purchase(Activity activity, String itemCode, int requestCode) {
        // requestCode must match the one the activity later passes to handleActivityResult.
        iabHelper.launchPurchaseFlow(activity, itemCode, requestCode, purchaseFinishedListener, "");
    }

    public interface QueryInventoryCompleteListener {
        void onQueryInventoryCompleted(boolean success);
    }
    public interface PurchaseCompleteListener {
        void onPurchaseCompleted(boolean success, String sku);
    }
    public interface OnSetupCompleteListener {
        void onSetupComplete(boolean success);
    }

}
