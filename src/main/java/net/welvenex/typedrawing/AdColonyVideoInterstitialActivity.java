/*
 * Plays a rewarded video ad and, when it is shown, unlocks a trial of one item. The item type,
 * item code and ad zone id arrive as intent extras; the zone id configures AdColony and later
 * builds the video ad. Control then runs through AdColony callbacks: an availability change shows
 * the ad, and a finished attempt records the trial and returns the item to the caller.
 */
package net.welvenex.typedrawing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.utils.ItemPurchaseUtil;

public class AdColonyVideoInterstitialActivity extends Activity
        implements AdColonyAdListener, AdColonyAdAvailabilityListener {

    private final static String TAG = AdColonyVideoInterstitialActivity.class.getSimpleName();

    private ItemPurchaseUtil.ItemType itemType;
    private String itemCode;
    private String interstitialAdId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemType = (ItemPurchaseUtil.ItemType) getIntent().getSerializableExtra("item_type");
        itemCode = getIntent().getStringExtra("item_code");
        interstitialAdId = getIntent().getStringExtra("interstitial_id");
        // The zone id from the intent is passed here and again when the ad is built, so both must
        // be the same zone.
        AdColony.configure(this, "version:1.0,store:google", getResources().getString(R.string.ad_colony_app_id), interstitialAdId);
        // Registering here makes onAdColonyAdAvailabilityChange the only place that starts
        // playback.
        AdColony.addAdAvailabilityListener(this);
        if (!AdColony.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_ad_colony_video_interstitial);
    }

    @Override
    public void onPause() {
        super.onPause();
        // AdColony is paused and resumed together with the activity lifecycle.
        AdColony.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdColony.resume(this);
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
        Log.d("AdColony", "onAdColonyAdStarted");
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
        Log.i(TAG, "shown : " + ad.shown()
                + ", notShown:" + ad.notShown()
                + ", skipped:" + ad.skipped()
                + ", canceled : " + ad.canceled()
                + ", noFill : " + ad.noFill());
        Log.d("AdColony", "onAdColonyAdAttemptFinished");
        // Only a shown ad enables the trial and finishes with RESULT_OK plus the item extras;
        // skipped, cancelled or unfilled attempts leave the activity open.
        if (ad.shown()) {
            DBManager.getInstance(this).setItemTryEnabled(itemCode);
            Intent intent = new Intent();
            intent.putExtra("item_type", itemType);
            intent.putExtra("item_code", itemCode);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("AdColony", "onActivityResult");
        finish();
    }

    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
        Log.d("AdColony", "onAdColonyAdAvailabilityChange, available : " + available + ", zone_id:" + zone_id);
        if (available) {
            // The zone reported by the callback is only logged; the ad is always built for
            // interstitialAdId. A new ad is shown each time available is true.
            AdColonyVideoAd videoAd = new AdColonyVideoAd(interstitialAdId).withListener(this);
            videoAd.show();
        }
    }
}
