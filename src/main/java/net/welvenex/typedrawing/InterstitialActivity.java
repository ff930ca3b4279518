/*
 * Loads an interstitial ad and shows it as soon as it arrives; when the user closes it, trying the
 * item named by the "item_code" extra is enabled and RESULT_OK is returned with the item's type
 * and code. The ad unit comes from the "interstitial_id" extra or, if that is absent, from the
 * default string resource. If loading fails, a toast is shown and the activity finishes without
 * setting a result.
 */
package net.welvenex.typedrawing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.utils.ItemPurchaseUtil;

public class InterstitialActivity extends Activity implements View.OnClickListener {
    private String interstitialAdId;
    private InterstitialAd interstitialAd;

    private ItemPurchaseUtil.ItemType itemType;
    private String itemCode;

    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial);

        // An empty listener makes touch_dummy clickable, so its taps are taken in by it.
        findViewById(R.id.touch_dummy).setOnClickListener(this);

        itemType = (ItemPurchaseUtil.ItemType)getIntent().getSerializableExtra("item_type");
        itemCode = getIntent().getStringExtra("item_code");

        interstitialAdId = getIntent().getStringExtra("interstitial_id");

        initAd();
    }

    private void initAd() {
        interstitialAd = new InterstitialAd(this);
        if (interstitialAdId != null)
            interstitialAd.setAdUnitId(interstitialAdId);
        else
            interstitialAd.setAdUnitId(getString(R.string.ad_unit_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        // The listener is attached before loadAd, so the load callbacks are received.
        interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd(adRequest);
    }

    private void displayAd() {
        // show is called only once loading has finished; it is reached from onAdLoaded.
        if (interstitialAd != null && interstitialAd.isLoaded())
            interstitialAd.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        // Nothing to do here.
    }

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            displayAd();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Set the user can try a item.
            DBManager.getInstance(InterstitialActivity.this).setItemTryEnabled(itemCode);
            // The result echoes the type and code this activity was started with, so the caller
            // can tell which item can now be tried.
            Intent result = new Intent();
            result.putExtra("item_type", itemType);
            result.putExtra("item_code", itemCode);
            setResult(RESULT_OK, result);
            finish();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Toast.makeText(InterstitialActivity.this, "Fail to load Ad", Toast.LENGTH_SHORT).show();
            // No result is set on this path, so the caller gets RESULT_CANCELED and no trial is
            // enabled.
            finish();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

        }

    };
}
