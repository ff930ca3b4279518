/*
 * Robolectric tests of exporting a work's images: saving to the gallery folder, sharing through a
 * chooser popup, and sharing to the facebook app, each checked for a watermark according to
 * whether ad removal is bought. openGallery re-runs the Application's setup with storage mounted
 * and opens the only work from Home's grid. It then overwrites that work's two PNGs with known
 * half-coloured, half-blue images, so assertCopy can compare each exported file pixel by pixel
 * against its source. workDir is set only by openGallery, so every test calls it before building
 * any source path. makePaid, called before openGallery, sets IabHelper's static testPurchase, and
 * with it the tests expect every export to be an unwatermarked copy.
 */
package net.welvenex.typedrawing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;

import net.welvenex.typedrawing.db.PreferenceManager;
import net.welvenex.typedrawing.popup.activity.ExportActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 20-22: export save, share and facebook share, reached from Home's grid through the Gallery.
 */
public class ExportTest extends AppTestBase {

    /**
     * Folder of the opened work under the app data dir; null until openGallery runs, and every
     * source path in the assertions is built from it.
     */
    private String workDir;

    /** Home, a tap on the first work's thumbnail, the Gallery; the work's images are made for the run. */
    private GalleryActivity openGallery() throws Exception {
        // Robolectric's external storage is "removed" when it starts the Application, so onCreate
        // skipped the DCIM/TypeDrawing folder; run it again as on a device with storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app().onCreate();
        HomeActivity home = startHome().get();
        GridView grid = home.findViewById(R.id.drawing_work_grid);
        // Position 3 is the first cell after the logo row: the newest (only) work.
        View cell = grid.getChildAt(3);
        // performItemClick goes through the adapter's click handling without a touch gesture, and
        // the item id is read from the adapter at the same position.
        grid.performItemClick(cell, 3, grid.getAdapter().getItemId(3));
        GalleryActivity gallery = startNext(home, GalleryActivity.class).get();
        // The id is read back from the current_drawing_work_id preference, so workDir follows
        // whichever work the click actually selected.
        workDir = TypeDrawingApplication.getApplicationDataDir() + "/"
                + PreferenceManager.getStringPref(gallery, "current_drawing_work_id");
        // Written after the Gallery has started, so exports read these test images. The merged
        // image gets a red left half and the alpha image a transparent one; both have blue right
        // halves.
        writeImage(workDir + "/TypeDrawing.png", Color.RED);
        writeImage(workDir + "/TypeDrawing(Alpha).png", Color.TRANSPARENT);
        return gallery;
    }

    /** Left half in the given colour, right half blue. */
    private static void writeImage(String path, int left) throws Exception {
        // 300x200 ARGB image: columns 0-149 take the given colour and columns 150-299 blue.
        // assertCopy only allows changes where x >= 150 and y >= 150, so that region lies entirely
        // in the blue half.
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                b.setPixel(x, y, x < 150 ? left : Color.BLUE);
            }
        }
        // PNG is lossless, so decoding gives back exactly the pixels set above; the quality
        // argument has no effect for PNG.
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Same size as src; equal to it at the top left; at the bottom right (the watermark) equal or not. */
    private static void assertCopy(String src, File copy, boolean watermarked) {
        // Fails early, naming the path, when the export did not create a regular file.
        assertTrue(copy + " missing", copy.isFile());
        Bitmap a = BitmapFactory.decodeFile(src);
        Bitmap b = BitmapFactory.decodeFile(copy.getAbsolutePath());
        assertEquals(a.getWidth(), b.getWidth());
        assertEquals(a.getHeight(), b.getHeight());
        // Two fixed probes: (10,10) is in the left half and (200,10) in the right, both above row
        // 150, so both must match even in a watermarked copy.
        assertEquals(a.getPixel(10, 10), b.getPixel(10, 10));
        assertEquals(a.getPixel(200, 10), b.getPixel(200, 10));
        // Counts differing pixels. Any difference outside the bottom-right region x >= 150, y >=
        // 150 fails at once; for a 300x200 image that region is 150x50 pixels.
        int diff = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    assertTrue("changed outside the watermark corner", x >= 150 && y >= 150);
                    diff++;
                }
            }
        }
        // watermarked true needs at least one changed pixel in that corner; false needs the copy
        // to be pixel-identical to the source.
        assertEquals(watermarked, diff > 0);
    }

    /**
     * Builds a Purchase for the remove_advertisement sku through its non-public (String, int)
     * constructor with 0 as the int, and stores it in IabHelper's static testPurchase field.
     */
    private static void makePaid() throws Exception {
        Class<?> purchase = Class.forName("net.welvenex.typedrawing.inapp.Purchase");
        Constructor<?> c = purchase.getDeclaredConstructor(String.class, int.class);
        c.setAccessible(true);
        setStatic(Class.forName("net.welvenex.typedrawing.inapp.IabHelper"), "testPurchase",
                c.newInstance("remove_advertisement", 0));
    }

    /** Installs an app whose activity takes image/* sends. */
    private void installShareTarget(String pkg, String activity) {
        ComponentName name = new ComponentName(pkg, activity);
        // The component is registered with Robolectric's package manager first; the filter added
        // below then makes it answer queries for image sends.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType declares a checked exception for malformed MIME types, so it is rethrown
            // unchecked to keep the helper's signature free of it.
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException(e);
        }
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    /** Gallery share button, then the ExportActivity it starts. */
    private ExportActivity openExport(GalleryActivity gallery) {
        gallery.findViewById(R.id.share).performClick();
        // The export screen is the activity that the Gallery's share click starts.
        return startNext(gallery, ExportActivity.class).get();
    }

    /** Hands the finished export's result back to the gallery, as Android would. */
    private static void returnResult(GalleryActivity gallery, ExportActivity export) {
        // Robolectric does not pass results between activities on its own. The export's intent and
        // result code are fed to the Gallery as its activity result, then the looper is idled so
        // posted UI updates run.
        shadowOf(gallery).receiveResult(export.getIntent(), shadowOf(export).getResultCode(), null);
        shadowOf(getMainLooper()).idle();
    }

    private static File onlyFileIn(String dir) {
        // listFiles returns null when the directory does not exist, so the null check fails with
        // the directory's name. A second leftover file fails the count of one.
        File[] files = new File(dir).listFiles();
        assertNotNull(dir, files);
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void saveUnpaidWritesWatermarkedCopyToGalleryDir() throws Exception {
        GalleryActivity gallery = openGallery();
        ExportActivity export = openExport(gallery);
        export.findViewById(R.id.save).performClick();

        // The unpaid save finishes during the click, so no waiting is needed here, unlike the paid
        // save.
        assertTrue(export.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(export).getResultCode());
        File saved = onlyFileIn(TypeDrawingApplication.getGalleryDir());
        // The saved name must be TypeDrawing_ followed by exactly twelve digits and .png.
        assertTrue(saved.getName(), saved.getName().matches("TypeDrawing_\\d{12}\\.png"));
        assertCopy(workDir + "/TypeDrawing.png", saved, true);

        // The save-complete indicator stays hidden until the export's result reaches the Gallery.
        View indicator = gallery.findViewById(R.id.file_save_complete_indicator);
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        returnResult(gallery, export);
        assertEquals(View.VISIBLE, indicator.getVisibility());
    }

    @Test
    public void shareListsImageAppsAndSendsWatermarkedCacheCopy() throws Exception {
        // Two apps can take image sends; the popup is expected to list only the first.
        installShareTarget("org.example.mail", "org.example.mail.SendActivity");
        installShareTarget("com.bytestorm.artflow", "com.bytestorm.artflow.Import");
        GalleryActivity gallery = openGallery();
        ExportActivity export = openExport(gallery);
        export.findViewById(R.id.share).performClick();
        // Runs queued main-thread work, such as showing the popup, before the latest dialog is
        // fetched.
        shadowOf(getMainLooper()).idle();

        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        GridView grid = popup.findViewById(R.id.grid_view);
        // The hard-coded drawing app is left out.
        assertEquals(1, grid.getAdapter().getCount());
        File cache = app().getExternalCacheDir();

        // The first pass sends the merged image. The second ticks the alpha check box once and
        // sends the transparent-background image, so it relies on the box still being ticked when
        // the item is clicked.
        for (boolean alpha : new boolean[]{false, true}) {
            if (alpha) {
                popup.findViewById(R.id.check_box).performClick();
            }
            grid.performItemClick(grid.getChildAt(0), 0, 0);

            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // intent its own click started.
            Intent sent = shadowOf(export).getNextStartedActivity();
            assertEquals(new ComponentName("org.example.mail", "org.example.mail.SendActivity"), sent.getComponent());
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            String name = alpha ? "TypeDrawing(Alpha).png" : "TypeDrawing.png";
            Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            // The stream must point at a copy with the source's name inside the external cache
            // dir, not at the file in the work folder.
            assertEquals(new File(cache, name).getAbsolutePath(), stream.getPath());
            assertCopy(workDir + "/" + name, new File(stream.getPath()), true);
        }
    }

    @Test
    public void facebookShareSendsWatermarkedCopyOrOpensStore() throws Exception {
        GalleryActivity gallery = openGallery();

        // No facebook app: the store page is asked for.
        gallery.findViewById(R.id.facebook_share).performClick();
        // With no facebook package installed, the click starts a view intent for that package's
        // store page.
        Intent store = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.facebook.katana", store.getDataString());

        installShareTarget("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler");
        gallery.findViewById(R.id.facebook_share).performClick();
        // Once a handler for image sends exists in that package, the same click sends the image
        // directly.
        Intent sent = shadowOf(gallery).getNextStartedActivity();
        assertEquals("com.facebook.katana", sent.getComponent().getPackageName());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertCopy(workDir + "/TypeDrawing.png", new File(stream.getPath()), true);
        // The second click started exactly one activity.
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void paidUserGetsPlainCopies() throws Exception {
        // Set before the Gallery opens, so all three exports in this test run with the purchase
        // present.
        makePaid();
        installShareTarget("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler");
        GalleryActivity gallery = openGallery();

        // Save: an asynchronous plain copy, then RESULT_OK and the indicator.
        ExportActivity export = openExport(gallery);
        export.findViewById(R.id.save).performClick();
        // waitFor keeps polling until the export finishes, which here happens after the click
        // returns.
        waitFor(export::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(export).getResultCode());
        // false: the saved file must be pixel-identical to the source.
        assertCopy(workDir + "/TypeDrawing.png", onlyFileIn(TypeDrawingApplication.getGalleryDir()), false);
        returnResult(gallery, export);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.file_save_complete_indicator).getVisibility());

        // Share (alpha image) and facebook: plain copies in the cache.
        export = openExport(gallery);
        export.findViewById(R.id.share).performClick();
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        shadowOf(getMainLooper()).idle();
        popup.findViewById(R.id.check_box).performClick();
        GridView grid = popup.findViewById(R.id.grid_view);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The stream is read from the intent started by the export screen after the alpha box was
        // ticked, so it must be the alpha image's copy.
        Uri stream = shadowOf(export).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertCopy(workDir + "/TypeDrawing(Alpha).png", new File(stream.getPath()), false);

        gallery.findViewById(R.id.facebook_share).performClick();
        // The facebook share starts from the Gallery, not from the export screen, so its intent is
        // read from the Gallery's shadow.
        stream = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertCopy(workDir + "/TypeDrawing.png", new File(stream.getPath()), false);
    }
}
