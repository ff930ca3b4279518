/*
 * Robolectric tests of item trials and purchases: a one-hour trial after an interstitial closes,
 * trial expiry past sixty minutes, buying ad removal, the pro bundle and a font pack, restoring
 * purchases, and the AdColony video trial. tryAndBuy searches a settings popup's view tree for a
 * package's try/buy button by its tag. firstItem climbs from that button to the package's first
 * font or palette, and purchasePopupClick presses a button in the purchase popup that the header
 * opens. Trial and purchase state is read from each package's inventory row through row, and
 * tryStartedMinutesAgo back-dates it. pay sets IabHelper's static testPurchase, and runPurchase
 * drives the ItemPurchaseActivity until it finishes. Selections are checked in the type_drawing
 * shared preferences.
 */
package net.welvenex.typedrawing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyVideoAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.popup.activity.ItemPurchaseActivity;
import net.welvenex.typedrawing.utils.ItemPackage;
import net.welvenex.typedrawing.utils.ItemPurchaseUtil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 15-17: the one-hour trial after an ad, buying through billing, restoring purchases and the
 * AdColony video trial.
 */
public class PurchaseTest extends AppTestBase {

    /**
     * Item codes of the package rows these tests try and buy.
     */
    private static final String FONT_PACK = "fontpack_dejavu";
    private static final String COLOR_PACK = "randomcolorpack_warm";

    private SharedPreferences prefs() {
        // The same preferences file the other tests read; mode 0 is Context.MODE_PRIVATE.
        return app().getSharedPreferences("type_drawing", 0);
    }

    private ItemPackage row(String itemCode) {
        // Read anew on each call, so assertions see what the app last stored.
        return DBManager.getInstance(app()).getInventoryItem(itemCode);
    }

    /** Opens the canvas's font or colour panel and returns the settings popup. */
    private static Dialog openPanel(CanvasMainActivity canvas, int button) {
        canvas.findViewById(button).performClick();
        // Lets the popup show before it is fetched as the latest dialog.
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The try/buy button of a package header under root (its tag is the package). */
    private static View tryAndBuy(View root, String itemCode) {
        // Depth-first search. A match needs the try_and_buy id and an ItemPackage tag with the
        // same item code, because every package header has a button with that id.
        if (root.getId() == R.id.try_and_buy && root.getTag() instanceof ItemPackage
                && itemCode.equals(((ItemPackage) root.getTag()).getItemCode())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = tryAndBuy(((ViewGroup) root).getChildAt(i), itemCode);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when no header under root belongs to itemCode.
        return null;
    }

    /** The first font row or palette of the package whose header holds tryAndBuy. */
    private static View firstItem(View tryAndBuy) {
        // The button's grandparent is the package layout. That layout's child 1 holds the items,
        // and its child 0 is the first one, so this depends on that exact nesting.
        ViewGroup packageLayout = (ViewGroup) tryAndBuy.getParent().getParent();
        return ((ViewGroup) packageLayout.getChildAt(1)).getChildAt(0);
    }

    /** Try/buy on the package header, then a button of the ItemPurchasePopup it opens. */
    private static void purchasePopupClick(View tryAndBuy, int button) {
        tryAndBuy.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(button).performClick();
        // The clicked button must have closed the popup.
        assertFalse(popup.isShowing());
    }

    /** Stamps the item's try date as if its ad had closed that many minutes ago. */
    private void tryStartedMinutesAgo(String itemCode, int minutes) {
        ItemPackage item = row(itemCode);
        // The L suffix keeps the product in long arithmetic: 61 minutes gives 3,660,000 ms before
        // now.
        item.setTryDate(System.currentTimeMillis() - minutes * 60000L);
        DBManager.getInstance(app()).updateInventoryItem(item);
    }

    private static AdListener adListenerOf(InterstitialActivity activity) throws Exception {
        // adListener is private; reading it lets the test fire onAdClosed directly.
        Field f = InterstitialActivity.class.getDeclaredField("adListener");
        f.setAccessible(true);
        return (AdListener) f.get(activity);
    }

    /** Makes the billing stand-in answer that sku is bought (test seam, cleared after each test). */
    private static void pay(String sku) throws Exception {
        Class<?> purchase = Class.forName("net.welvenex.typedrawing.inapp.Purchase");
        // Same reflective construction as in the other tests: the sku and 0 go to Purchase's
        // non-public constructor.
        Constructor<?> make = purchase.getDeclaredConstructor(String.class, int.class);
        make.setAccessible(true);
        setStatic(Class.forName("net.welvenex.typedrawing.inapp.IabHelper"), "testPurchase", make.newInstance(sku, 0));
    }

    /** Runs the ItemPurchaseActivity that from started, until it finishes. */
    private ShadowActivity runPurchase(Activity from, String itemCode) {
        ItemPurchaseActivity purchase = startNext(from, ItemPurchaseActivity.class).get();
        // The started activity must carry the code of the item that was clicked.
        assertEquals(itemCode, purchase.getIntent().getStringExtra("item_code"));
        // Lets the purchase flow run on the looper until the activity finishes.
        shadowOf(getMainLooper()).idle();
        assertTrue(purchase.isFinishing());
        return shadowOf(purchase);
    }

    @Test
    public void tryFontPackForOneHourAfterTheAdCloses() throws Exception {
        HomeActivity home = startHome().get();
        ActivityController<CanvasMainActivity> canvas = openCanvas(home);
        View tryButton = tryAndBuy(openPanel(canvas.get(), R.id.font).findViewById(R.id.font_setting), FONT_PACK);
        View font = firstItem(tryButton);
        font.performClick();
        // While the pack is locked, clicking its font keeps basic_font selected.
        assertEquals("basic_font", prefs().getString("font_package", null));

        // No ad fills: a toast, the activity finishes and the package stays locked.
        purchasePopupClick(tryButton, R.id.try_item);
        InterstitialActivity noAd = startNext(canvas.get(), InterstitialActivity.class).get();
        assertEquals(ItemPurchaseUtil.ItemType.Font, noAd.getIntent().getSerializableExtra("item_type"));
        assertEquals(FONT_PACK, noAd.getIntent().getStringExtra("item_code"));
        // Each item type passes its own interstitial id extra.
        assertEquals("placeholder-interstitial-fontpack", noAd.getIntent().getStringExtra("interstitial_id"));
        shadowOf(getMainLooper()).idle();
        assertEquals("Fail to load Ad", ShadowToast.getTextOfLatestToast());
        assertTrue(noAd.isFinishing());
        // The canvas is paused and resumed before each check, as the trial state is expected to be
        // picked up on resume.
        canvas.pause().resume();
        assertFalse(row(FONT_PACK).isEnableTry());
        font.performClick();
        assertEquals("basic_font", prefs().getString("font_package", null));

        // The ad closes: the trial starts and, back on the canvas, the pack's fonts are usable.
        purchasePopupClick(tryButton, R.id.try_item);
        InterstitialActivity ad = startNext(canvas.get(), InterstitialActivity.class).get();
        // Fires the private listener's close callback directly.
        adListenerOf(ad).onAdClosed();
        assertTrue(ad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());
        // The result carries the item type and code back to the canvas.
        assertEquals(ItemPurchaseUtil.ItemType.Font, shadowOf(ad).getResultIntent().getSerializableExtra("item_type"));
        assertEquals(FONT_PACK, shadowOf(ad).getResultIntent().getStringExtra("item_code"));
        assertTrue(row(FONT_PACK).isEnableTry());
        canvas.pause().resume();
        font.performClick();
        assertEquals(FONT_PACK, prefs().getString("font_package", null));
        assertEquals("DejaVu Sans Mono Bold", prefs().getString("font_name", null));
        assertEquals("TypeDrawing/fonts/fontpack_dejavu/DejaVuSansMono-Bold.ttf", prefs().getString("font_path", null));
        // Reopening the purchase popup now labels its try button with the trying string.
        tryButton.performClick();
        assertEquals(app().getString(R.string.trying),
                ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.try_item)).getText().toString());
    }

    @Test
    public void trialOverSixtyMinutesOldLocksAgainAndResetsSelection() {
        HomeActivity home = startHome().get();
        // At 59 minutes both packs are still within the hour and selectable.
        tryStartedMinutesAgo(FONT_PACK, 59);
        tryStartedMinutesAgo(COLOR_PACK, 59);
        CanvasMainActivity canvas = openCanvas(home).get();
        firstItem(tryAndBuy(openPanel(canvas, R.id.font).findViewById(R.id.font_setting), FONT_PACK)).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        // Colour tab, then random colour mode, where the colour packs are listed.
        settings.findViewById(R.id.color).performClick();
        settings.findViewById(R.id.random_color_btn).performClick();
        firstItem(tryAndBuy(settings.findViewById(R.id.color_setting_random), COLOR_PACK)).performClick();
        assertEquals(FONT_PACK, prefs().getString("font_package", null));
        assertEquals(COLOR_PACK, prefs().getString("random_color_package", null));

        // Past 60 minutes a canvas opened anew locks both packages and the selections fall back.
        tryStartedMinutesAgo(FONT_PACK, 61);
        tryStartedMinutesAgo(COLOR_PACK, 61);
        canvas = openCanvas(home).get();
        // Only the font row's flag is checked here; the colour pack is checked through its
        // selections falling back.
        assertFalse(row(FONT_PACK).isEnableTry());
        assertEquals("basic_font", prefs().getString("font_package", null));
        assertEquals("Noto Sans Bold", prefs().getString("font_name", null));
        assertEquals("TypeDrawing/fonts/basic_font/NotoSans-Bold.ttf", prefs().getString("font_path", null));
        assertEquals("basic_randomcolor", prefs().getString("random_color_package", null));
        assertEquals("color1.txt", prefs().getString("random_color_name", null));
        View font = firstItem(tryAndBuy(openPanel(canvas, R.id.font).findViewById(R.id.font_setting), FONT_PACK));
        font.performClick();
        assertEquals("basic_font", prefs().getString("font_package", null));
        assertEquals(View.VISIBLE, font.findViewById(R.id.font_selected).getVisibility());
    }

    @Test
    public void buyRemoveAdsAndProBundle() throws Exception {
        ActivityController<HomeActivity> homeController = startHome();
        HomeActivity home = homeController.get();

        // Unpaid: the purchase ends RESULT_CANCELED and nothing is marked.
        home.findViewById(R.id.remove_ad).performClick();
        // No testPurchase is set yet, so the flow ends canceled.
        ShadowActivity unpaid = runPurchase(home, "remove_advertisement");
        assertEquals(Activity.RESULT_CANCELED, unpaid.getResultCode());
        // Neither purchase flag is set on any row.
        for (ItemPackage row : DBManager.getInstance(home).getInventoryItemList()) {
            assertFalse(row.getItemCode(), row.isPurchase() || row.isPurchaseProBundle());
        }
        homeController.pause().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.remove_ad).getVisibility());

        // Paid ad removal: the row is marked and Home hides the ad and its button.
        pay("remove_advertisement");
        home.findViewById(R.id.remove_ad).performClick();
        // The request is peeked, not removed, so runPurchase can still build the activity it
        // names; it is kept for delivering the result to Home.
        Intent request = shadowOf(home).peekNextStartedActivityForResult().intent;
        ShadowActivity paid = runPurchase(home, "remove_advertisement");
        assertEquals(Activity.RESULT_OK, paid.getResultCode());
        // Home receives the result and is expected to hide the banner and button without a
        // restart.
        shadowOf(home).receiveResult(request, paid.getResultCode(), paid.getResultIntent());
        assertTrue(row("remove_advertisement").isPurchase());
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.remove_ad).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.buy_pro_bundle).getVisibility());

        // Paid pro bundle from its popup: every row gets the bundle and Home hides its button.
        pay("pro_bundle");
        home.findViewById(R.id.buy_pro_bundle).performClick();
        // Home's button opens a popup, and that popup's own buy button starts the purchase.
        ShadowDialog.getLatestDialog().findViewById(R.id.buy_pro_bundle).performClick();
        assertEquals(Activity.RESULT_OK, runPurchase(home, "pro_bundle").getResultCode());
        assertTrue(row("pro_bundle").isPurchase());
        // Buying the bundle sets the bundle flag on every inventory row.
        for (ItemPackage row : DBManager.getInstance(home).getInventoryItemList()) {
            assertTrue(row.getItemCode(), row.isPurchaseProBundle());
        }
        homeController.pause().resume();
        assertEquals(View.GONE, home.findViewById(R.id.buy_pro_bundle).getVisibility());
    }

    @Test
    public void buyingAFontPackFromTheCanvasUnlocksIt() throws Exception {
        HomeActivity home = startHome().get();
        ActivityController<CanvasMainActivity> canvas = openCanvas(home);
        View tryButton = tryAndBuy(openPanel(canvas.get(), R.id.font).findViewById(R.id.font_setting), FONT_PACK);

        pay(FONT_PACK);
        purchasePopupClick(tryButton, R.id.purchase_item);
        ShadowActivity bought = runPurchase(canvas.get(), FONT_PACK);
        assertEquals(Activity.RESULT_OK, bought.getResultCode());
        assertEquals(ItemPurchaseUtil.ItemType.Font, bought.getResultIntent().getSerializableExtra("item_type"));
        assertTrue(row(FONT_PACK).isPurchase());
        // A single pack purchase leaves the bundle flag off.
        assertFalse(row("pro_bundle").isPurchaseProBundle());

        canvas.pause().resume();
        // Once the pack is bought, its try/buy button is hidden.
        assertEquals(View.INVISIBLE, tryButton.getVisibility());
        firstItem(tryButton).performClick();
        assertEquals(FONT_PACK, prefs().getString("font_package", null));
    }

    @Test
    public void restorePurchasesRewritesInventoryFromQuery() throws Exception {
        ActivityController<HomeActivity> homeController = startHome();
        HomeActivity home = homeController.get();
        // A purchase the store no longer holds, and a bundle it does.
        DBManager.getInstance(home).setItemPurchase(true, "remove_advertisement");
        pay("pro_bundle");

        home.findViewById(R.id.buy_pro_bundle).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.restore_purchases).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Restore purchases completed", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
        // Restore clears the local flag that the query did not confirm.
        assertFalse(row("remove_advertisement").isPurchase());
        assertTrue(row("pro_bundle").isPurchase());
        for (ItemPackage row : DBManager.getInstance(home).getInventoryItemList()) {
            assertTrue(row.getItemCode(), row.isPurchaseProBundle());
        }
        homeController.pause().resume();
        // After restore, all three Home controls are gone.
        for (int id : new int[]{R.id.adView, R.id.remove_ad, R.id.buy_pro_bundle}) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void adColonyShownVideoEnablesTrial() {
        startHome();
        // Built directly with its extras rather than through a try button.
        Intent intent = new Intent(app(), AdColonyVideoInterstitialActivity.class)
                .putExtra("item_type", ItemPurchaseUtil.ItemType.Color)
                .putExtra("item_code", COLOR_PACK)
                .putExtra("interstitial_id", "placeholder-zone");
        AdColonyVideoInterstitialActivity video =
                Robolectric.buildActivity(AdColonyVideoInterstitialActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        // No video is available, and an attempt that was not shown changes nothing.
        assertFalse(video.isFinishing());
        video.onAdColonyAdAttemptFinished(new AdColonyVideoAd("placeholder-zone"));
        assertFalse(video.isFinishing());
        assertFalse(row(COLOR_PACK).isEnableTry());

        // An ad whose shown() returns true is what finishes the activity and enables the trial.
        video.onAdColonyAdAttemptFinished(new AdColonyAd() {
            @Override
            public boolean shown() {
                return true;
            }
        });
        assertTrue(video.isFinishing());
        assertTrue(row(COLOR_PACK).isEnableTry());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        assertEquals(ItemPurchaseUtil.ItemType.Color, shadowOf(video).getResultIntent().getSerializableExtra("item_type"));
        assertEquals(COLOR_PACK, shadowOf(video).getResultIntent().getStringExtra("item_code"));
    }
}
