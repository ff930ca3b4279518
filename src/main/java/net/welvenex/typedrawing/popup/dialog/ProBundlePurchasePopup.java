/*
 * Popup for the pro bundle with two actions: buy and restore purchases. Buying starts
 * ItemPurchaseActivity with the item type and code stored through setItemType and setItemCode,
 * then closes the popup. Restoring creates a billing manager and runs setup; if setup succeeds, it
 * queries the inventory. A failed setup shows a failure toast and dismisses. A finished query
 * shows a completion toast and dismisses.
 */
package net.welvenex.typedrawing.popup.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.inapp.InAppBillingManager;
import net.welvenex.typedrawing.popup.activity.ItemPurchaseActivity;
import net.welvenex.typedrawing.utils.ItemPurchaseUtil;

public class ProBundlePurchasePopup extends PopupBase implements View.OnClickListener, InAppBillingManager.OnSetupCompleteListener, InAppBillingManager.QueryInventoryCompleteListener {
    private ItemPurchaseUtil.ItemType itemType;
    private String itemCode;
    private InAppBillingManager inAppBillingManager;

    public ProBundlePurchasePopup(Context context) {
        super(context);

        setContentView(R.layout.popup_pro_bundle);
        findViewById(R.id.buy_pro_bundle).setOnClickListener(this);
        findViewById(R.id.restore_purchases).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_pro_bundle: {
                Intent intent = new Intent(this.getContext(), ItemPurchaseActivity.class);
                intent.putExtra("item_type", itemType);
                intent.putExtra("item_code", itemCode);
                // ItemPurchaseActivity reads these extras under the same keys.
                this.getContext().startActivity(intent);
                dismiss();
                break;
            }
            case R.id.restore_purchases: {
                // The billing manager is created on demand, so billing setup runs only when a
                // restore is requested.
                inAppBillingManager = new InAppBillingManager(this.getContext());
                inAppBillingManager.setOnSetupCompletionListener(this);
                inAppBillingManager.setOnQueryInventoryCompleteListener(this);
                inAppBillingManager.setup();
                break;
            }
            default:
                break;
        }
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setItemType(ItemPurchaseUtil.ItemType itemType) {
        this.itemType = itemType;
    }

    @Override
    public void onSetupComplete(boolean result) {
        if (result) {
            // The inventory query needs a completed setup, so it starts from this callback.
            inAppBillingManager.queryInventory();
        }
        else {
            Toast.makeText(getContext(), "Restore purchases fails", Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    @Override
    public void onQueryInventoryCompleted(boolean result) {
        Toast.makeText(getContext(), "Restore purchases completed", Toast.LENGTH_SHORT).show();
        dismiss();
    }
}
