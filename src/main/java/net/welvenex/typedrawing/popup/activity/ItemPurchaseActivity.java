/*
 * Activity that runs one in-app purchase and reports the outcome to whoever started it. onCreate
 * reads the item type and code from the intent and starts billing setup. onSetupComplete then
 * launches the purchase flow with request code 10001. The flow's activity result is passed to the
 * billing manager, and the outcome arrives in onPurchaseCompleted. That method sets RESULT_OK with
 * the item type and code, or RESULT_CANCELED, and then finishes. The billing manager is disposed
 * in onDestroy.
 */
package net.welvenex.typedrawing.popup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import net.welvenex.typedrawing.inapp.InAppBillingManager;
import net.welvenex.typedrawing.utils.ItemPurchaseUtil;

public class ItemPurchaseActivity extends BaseDialogActivity implements InAppBillingManager.PurchaseCompleteListener, InAppBillingManager.OnSetupCompleteListener {
    private static final String TAG = ItemPurchaseActivity.class.getSimpleName();
    private ItemPurchaseUtil.ItemType itemType;
    private String itemCode;
    private boolean purchaseResult = false;
    private InAppBillingManager inAppBillingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        itemType = (ItemPurchaseUtil.ItemType) getIntent().getSerializableExtra("item_type");
        itemCode = getIntent().getStringExtra("item_code");
        Log.i(TAG, "item code : " + itemCode);

        inAppBillingManager = new InAppBillingManager(this);
        inAppBillingManager.setOnSetupCompletionListener(this);
        inAppBillingManager.setOnPurchaseCompleteListener(this);
        inAppBillingManager.setup();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 with an OK result is forwarded to the billing manager. A non-OK
        // result, or any other request code, simply closes the activity.
        if( requestCode == 10001)
        {
            if (resultCode == RESULT_OK) {
                if (inAppBillingManager.handleActivityResult(requestCode, resultCode, data))
                {
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inAppBillingManager.dispose();
    }

    @Override
    public void onPurchaseCompleted(boolean result, String sku) {
        purchaseResult = result;
        // The sku reported by billing replaces the requested code, so the caller receives the code
        // billing returned.
        itemCode = sku;
        if (purchaseResult) {
            Intent intent = new Intent();
            intent.putExtra("item_type", itemType);
            intent.putExtra("item_code", itemCode);
            setResult(RESULT_OK, intent);
        }
        else {
            setResult(RESULT_CANCELED);
        }
        Log.i(TAG, "purchaseResult:" + purchaseResult + ", sku:" + sku);
        finish();
    }

    @Override
    public void onSetupComplete(boolean result) {
        // The purchase can only start after setup succeeds, because it needs a ready billing
        // connection.
        if (result) {
            inAppBillingManager.purchase(this, itemCode, 10001);
        }
        else {
            // A failed setup shows a toast and neither starts a purchase nor finishes the
            // activity.
            Toast.makeText(this, "Setup fails", Toast.LENGTH_SHORT).show();
        }
    }
}
