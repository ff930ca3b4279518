/*
 * Robolectric tests of the Home screen: the layout of the works grid, the event popup and ad
 * banner under the close-forever preference and purchases, and a new work made from Home and shown
 * once the canvas saves it. makeWork seeds a work's images on disk and its database row, and
 * GalleryTest uses it too. thumbnail reads what a grid cell currently shows, so tests can poll
 * until loading ends. setTestPurchase sets IabHelper's static testPurchase before Home starts, and
 * the tests then check which buttons, banner and popup Home shows.
 */
package net.welvenex.typedrawing;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.time.Duration;

import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.db.DrawingWorkItem;
import net.welvenex.typedrawing.popup.dialog.CreditPopup;
import net.welvenex.typedrawing.popup.dialog.EventPopup;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: the Home grid, its popups and banner, and a new work made from Home. */
public class HomeTest extends AppTestBase {

    @Test
    public void gridShowsLogoRowThumbnailsNewestFirstAndDropsInvalidWorks() throws Exception {
        startHome();
        // The work that exists after Home's first start.
        String first = DBManager.getInstance(app()).getAllDrawingWorkItem().get(0).getWorkId();
        String newer = "991231235959";
        makeWork(newer, Color.RED);
        // It gets a row and an empty folder but no images, and Home is expected to drop both on
        // its next start.
        String invalid = "500101000000";
        DBManager.getInstance(app()).addDrawingWork(new DrawingWorkItem(invalid));
        File invalidDir = new File(TypeDrawingApplication.getApplicationDataDir(), invalid);
        assertTrue(invalidDir.mkdir());

        HomeActivity home = startHome().get();
        GridView grid = (GridView) home.findViewById(R.id.drawing_work_grid);
        // Logo row, two works newest first and one filler, then the spacer row.
        assertEquals(9, grid.getAdapter().getCount());
        // thumbnail stays null until a loaded bitmap is shown, so the test polls for both work
        // cells.
        waitFor(() -> thumbnail(grid, 3) != null && thumbnail(grid, 4) != null);
        for (int i = 0; i < 3; i++) {
            // Only the middle logo cell, index 1, shows the logo.
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE,
                    grid.getChildAt(i).findViewById(R.id.home_logo).getVisibility());
        }
        assertEquals(newer, ((DrawingWorkItem) grid.getChildAt(3).getTag()).getWorkId());
        // The red work's thumbnail is red at any pixel, so (5,5) is enough.
        assertEquals(Color.RED, thumbnail(grid, 3).getPixel(5, 5));
        assertEquals(first, ((DrawingWorkItem) grid.getChildAt(4).getTag()).getWorkId());
        assertTrue(thumbnail(grid, 4).sameAs(BitmapFactory.decodeFile(
                TypeDrawingApplication.getApplicationDataDir() + "/" + first + "/Thumbnail.png")));
        assertEquals(View.INVISIBLE, grid.getChildAt(5).getVisibility());
        assertNull(grid.getChildAt(5).getTag());
        for (int i = 6; i < 9; i++) {
            // Spacer cells are bare View instances, matched by exact class.
            assertEquals(View.class, grid.getChildAt(i).getClass());
        }

        // Both the row and the folder of the image-less work are gone.
        assertNull(DBManager.getInstance(app()).getDrawingWorkItem(invalid));
        assertFalse(invalidDir.exists());

        // Tapping the logo opens the credit popup.
        grid.getChildAt(1).findViewById(R.id.home_logo).performClick();
        Dialog credit = ShadowDialog.getLatestDialog();
        assertTrue(credit instanceof CreditPopup && credit.isShowing());
    }

    @Test
    public void eventPopupAndBannerFollowCloseForeverAndPurchases() throws Exception {
        // Close only dismisses: the popup comes back on the next create.
        HomeActivity home = startHome().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());
        Dialog event = ShadowDialog.getLatestDialog();
        assertTrue(event instanceof EventPopup && event.isShowing());
        event.findViewById(R.id.close).performClick();
        assertFalse(event.isShowing());

        startHome();
        event = ShadowDialog.getLatestDialog();
        assertTrue(event instanceof EventPopup && event.isShowing());
        event.findViewById(R.id.close_forever).performClick();
        // Close forever stores 2 under close_event_popup, and the next start shows no new dialog.
        assertEquals(2, app().getSharedPreferences("type_drawing", 0).getInt("close_event_popup", 0));

        // Comparing the count of shown dialogs before and after a start shows whether a new popup
        // appeared.
        int shown = ShadowDialog.getShownDialogs().size();
        startHome();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Ad removal owned: no banner and no remove-ad button; the event popup still depends on
        // the preference alone.
        app().getSharedPreferences("type_drawing", 0).edit().putInt("close_event_popup", 0).commit();
        setTestPurchase("remove_advertisement");
        home = startHome().get();
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.remove_ad).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.buy_pro_bundle).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof EventPopup && ShadowDialog.getLatestDialog().isShowing());

        // Pro bundle owned: no event popup, no banner, no purchase buttons.
        ShadowDialog.getLatestDialog().dismiss();
        setTestPurchase("pro_bundle");
        shown = ShadowDialog.getShownDialogs().size();
        home = startHome().get();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.remove_ad).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.buy_pro_bundle).getVisibility());
    }

    @Test
    public void newWorkOpensCanvasAndItsThumbnailShowsAfterSave() {
        HomeActivity home = startHome().get();
        // Work ids have one-second resolution.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.findViewById(R.id.new_work).performClick();

        String workId = app().getSharedPreferences("type_drawing", 0).getString("current_drawing_work_id", null);
        assertNotNull(DBManager.getInstance(app()).getDrawingWorkItem(workId));
        // The startup work plus the new one.
        assertEquals(2, DBManager.getInstance(app()).getAllDrawingWorkItem().size());
        File dir = new File(TypeDrawingApplication.getApplicationDataDir(), workId);
        assertTrue(dir.isDirectory());

        CanvasMainActivity canvas = startNext(home, CanvasMainActivity.class).get();
        canvas.onBackPressed();
        waitFor(canvas::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(canvas).getResultCode());
        // Home receives the canvas result as its activity result and is expected to reload its
        // grid.
        shadowOf(home).receiveResult(canvas.getIntent(), Activity.RESULT_OK, null);

        GridView grid = (GridView) home.findViewById(R.id.drawing_work_grid);
        // The new work is expected at position 3, the first work cell, and polling continues until
        // its thumbnail has loaded.
        waitFor(() -> grid.getChildAt(3).getTag() instanceof DrawingWorkItem
                && workId.equals(((DrawingWorkItem) grid.getChildAt(3).getTag()).getWorkId())
                && thumbnail(grid, 3) != null);
        assertTrue(thumbnail(grid, 3).sameAs(BitmapFactory.decodeFile(new File(dir, "Thumbnail.png").getPath())));
    }

    /** The loaded thumbnail of a grid cell, null while the loading bitmap still shows. */
    static Bitmap thumbnail(GridView grid, int position) {
        View cell = grid.getChildAt(position);
        // null when the grid has no child at that position.
        if (cell == null) {
            return null;
        }
        Drawable d = ((ImageView) cell.findViewById(R.id.thumb_image)).getDrawable();
        return d != null && d.getClass() == BitmapDrawable.class ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** A valid work of one colour, sized as the app saves it: its DB row and its four images. */
    static void makeWork(String workId, int color) throws Exception {
        // mkdirs returns false when the folder already exists, so each work id can be made only
        // once per test.
        File dir = new File(TypeDrawingApplication.getApplicationDataDir(), workId);
        assertTrue(dir.mkdirs());
        // Sized from the app's screen size: Thumbnail.png is a fifth and Gallery.png seven tenths
        // per side. For example, 1080x1920 gives 216x384 and 756x1344.
        int width = TypeDrawingApplication.getWidthPixels();
        int height = TypeDrawingApplication.getHeightPixels();
        Bitmap merged = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        merged.eraseColor(color);
        // The alpha layer stays fully transparent; only the merged image carries the colour.
        write(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), new File(dir, "TypeDrawing(Alpha).png"));
        write(merged, new File(dir, "TypeDrawing.png"));
        write(Bitmap.createScaledBitmap(merged, width / 5, height / 5, true), new File(dir, "Thumbnail.png"));
        write(Bitmap.createScaledBitmap(merged, width * 7 / 10, height * 7 / 10, true), new File(dir, "Gallery.png"));
        // The database row is added only after all four files exist.
        DBManager.getInstance(RuntimeEnvironment.getApplication()).addDrawingWork(new DrawingWorkItem(workId));
    }

    private static void write(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Makes the billing stand-in report the sku bought. */
    private static void setTestPurchase(String sku) throws Exception {
        // Purchase's (String, int) constructor is not public, so it is opened by reflection and
        // called with 0 as the int.
        Class<?> purchase = Class.forName("net.welvenex.typedrawing.inapp.Purchase");
        Constructor<?> c = purchase.getDeclaredConstructor(String.class, int.class);
        c.setAccessible(true);
        setStatic(Class.forName("net.welvenex.typedrawing.inapp.IabHelper"), "testPurchase", c.newInstance(sku, 0));
    }
}
