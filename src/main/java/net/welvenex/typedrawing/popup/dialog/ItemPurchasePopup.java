/*
 * Popup offering three ways to get a locked item: a trial through an interstitial-ad screen, a
 * direct purchase through ItemPurchaseActivity, or the pro bundle popup. Callers store the item
 * with setPurchaseItem and setPackageName before calling show(). show() then sets the trial
 * button's text and, for Font and Color items, the package name label. Each button passes the
 * stored item type and code to its target, and the popup dismisses itself after any click.
 */
package net.welvenex.typedrawing.popup.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import net.welvenex.typedrawing.InterstitialActivity;
import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.popup.activity.ItemPurchaseActivity;
import net.welvenex.typedrawing.utils.ItemPurchaseUtil;
import net.welvenex.typedrawing.view.CustomFontTextView;

public class ItemPurchasePopup extends PopupBase implements View.OnClickListener {
    private ItemPurchaseUtil.ItemType itemType;
    private String itemCode;
    private String interstitialAdId;
    private CustomFontTextView packageNameView;
    private ProBundlePurchasePopup proBundlePurchasePopup;
    private String packageName;
    /**
     * True when a trial is already running. show() then labels the trial button as trying instead
     * of offering a one-hour trial.
     */
    private boolean trying;
    public ItemPurchasePopup(Context context) {
        super(context);
        setContentView(R.layout.popup_item_purchase);
        packageNameView = (CustomFontTextView)findViewById(R.id.package_name);
        findViewById(R.id.try_item).setOnClickListener(this);
        findViewById(R.id.purchase_item).setOnClickListener(this);
        findViewById(R.id.purchase_pro_bundle).setOnClickListener(this);
        proBundlePurchasePopup = new ProBundlePurchasePopup(context);
    }

    /**
     * Must run before show(), because show switches on itemType and needs it set.
     */
    public void setPurchaseItem(ItemPurchaseUtil.ItemType itemType, String itemCode, String interstitialAdId, boolean trying) {
        this.itemType = itemType;
        this.itemCode = itemCode;
        this.interstitialAdId = interstitialAdId;
        this.trying = trying;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void show() {
        super.show();
        if (trying) {
            ((Button)findViewById(R.id.try_item)).setText(getContext().getResources().getString(R.string.trying));
        }
        else {
            ((Button)findViewById(R.id.try_item)).setText(getContext().getResources().getString(R.string.try_for_1_hour));
        }
        // For item types other than Font and Color, the label keeps whatever text it already had.
        switch (this.itemType) {
            case Font:
                packageNameView.setText(this.packageName);
                break;
            case Color:
                packageNameView.setText(this.packageName);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.try_item: {
                // The trial screen gets the same item extras as a purchase, plus the interstitial
                // ad id it needs.
                Intent intent = new Intent(this.getContext(), InterstitialActivity.class);
                intent.putExtra("item_type", itemType);
                intent.putExtra("item_code", itemCode);
                intent.putExtra("interstitial_id", interstitialAdId);
                this.getContext().startActivity(intent);
                break;
            }
            case R.id.purchase_item: {
                // ItemPurchaseActivity reads these two extras under the same keys and returns them
                // to its caller on success.
                Intent intent = new Intent(this.getContext(), ItemPurchaseActivity.class);
                intent.putExtra("item_type", itemType);
                intent.putExtra("item_code", itemCode);
                this.getContext().startActivity(intent);
                break;
            }
            case R.id.purchase_pro_bundle: {
                // The bundle popup gets a fixed code and type, independent of the item this popup
                // was set up with.
                proBundlePurchasePopup.show();
                proBundlePurchasePopup.setItemCode("pro_bundle");
                proBundlePurchasePopup.setItemType(ItemPurchaseUtil.ItemType.ProBundle);
                break;
            }
            default:
                break;
        }
        // The pro bundle popup is a separate dialog, so it stays open when this one is dismissed.
        dismiss();
    }
}
