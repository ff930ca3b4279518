/*
 * Robolectric tests of the gallery of works opened from Home: which work it opens on, swiping,
 * editing the current work, the result it reports back, and deleting works through a confirm
 * popup. homeWithWorks seeds the first work, a red work with a larger id and optionally a blue one
 * with a smaller id. It then restarts Home and returns its grid, and openGallery taps a cell and
 * builds the Gallery that tap starts. Paging is driven by synthetic touch events from drag and
 * tap. settle draws frames until the ViewPager's scroll ends. A page counts as showing a work once
 * its bitmap matches that work's Gallery.png.
 */
package net.welvenex.typedrawing;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.db.DrawingWorkItem;
import net.welvenex.typedrawing.popup.dialog.DeleteDrawingPopup;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18 and 19: the gallery of works opened from Home, editing and deleting a work. */
public class GalleryTest extends AppTestBase {

    /**
     * Work ids used as folder names and database keys. The grid assertions expect NEWER before the
     * first work and OLDER after it.
     */
    private static final String NEWER = "991231235959";
    private static final String OLDER = "000101000000";

    /**
     * Home started by homeWithWorks; tests later deliver the Gallery's result to it.
     */
    private HomeActivity home;
    /**
     * Id of the work that exists before any seeding.
     */
    private String first;

    /** Home showing the first work between a newer red one and (if asked) an older blue one. */
    private GridView homeWithWorks(boolean older) throws Exception {
        // After this start the database already holds one work, read back as first.
        startHome();
        first = DBManager.getInstance(app()).getAllDrawingWorkItem().get(0).getWorkId();
        HomeTest.makeWork(NEWER, Color.RED);
        if (older) {
            HomeTest.makeWork(OLDER, Color.BLUE);
        }
        // Home is restarted so its grid is built from every seeded work.
        home = startHome().get();
        return (GridView) home.findViewById(R.id.drawing_work_grid);
    }

    /** Taps a work's cell in the Home grid and returns the gallery it opens. */
    private GalleryActivity openGallery(GridView grid, int position) {
        View cell = grid.getChildAt(position);
        // A tap at the cell's centre goes through the grid's touch handling, unlike
        // performItemClick.
        tap(grid, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
        GalleryActivity gallery = startNext(home, GalleryActivity.class).get();
        // Runs posted main-thread work before the test inspects the pager.
        shadowOf(getMainLooper()).idle();
        return gallery;
    }

    @Test
    public void galleryStartsAtTappedWorkSwipesAndEditsTheCurrentWork() throws Exception {
        GridView grid = homeWithWorks(true);
        // Grid positions: 3 is NEWER, 4 the first work and 5 OLDER, so tapping position 4 opens on
        // pager item 1.
        GalleryActivity gallery = openGallery(grid, 4);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> shows(currentPage(pager), first));

        // A swipe to the left makes the older work current; tapping its page edits it.
        float y = pager.getHeight() / 2f;
        float w = pager.getWidth();
        // Five points from 90% to 10% of the width drag the finger left across 80% of the pager,
        // and the test expects that to advance exactly one page.
        drag(pager, new float[][]{{w * 0.9f, y}, {w * 0.7f, y}, {w * 0.5f, y}, {w * 0.3f, y}, {w * 0.1f, y}});
        settle(gallery, pager);
        assertEquals(2, pager.getCurrentItem());
        waitFor(() -> shows(currentPage(pager), OLDER));
        tap(pager, w / 2, y);
        // Tapping the page stores its work id as the current work before the canvas starts.
        assertEquals(OLDER, app().getSharedPreferences("type_drawing", 0).getString("current_drawing_work_id", null));
        CanvasMainActivity canvas = startNext(gallery, CanvasMainActivity.class).get();
        shadowOf(getMainLooper()).idle();
        View container = canvas.findViewById(R.id.root_view_group);
        // A horizontal stroke at y 200, so the saved image is no longer plain blue.
        stroke(container, new float[][]{{40, 200}, {80, 200}, {120, 200}, {160, 200}, {200, 200}, {240, 200}, {280, 200}});
        canvas.onBackPressed();
        waitFor(canvas::isFinishing);
        // The canvas result is handed to the Gallery, which is then expected to reload the current
        // page.
        shadowOf(gallery).receiveResult(canvas.getIntent(), shadowOf(canvas).getResultCode(), null);

        // The edited page shows the newly saved image, no longer the blue one.
        waitFor(() -> shows(currentPage(pager), OLDER));
        assertNotEquals(Color.BLUE, image(currentPage(pager)).getPixel(1, 1));

        gallery.findViewById(R.id.back).performClick();
        assertTrue(gallery.isFinishing());
        // An edit made during the visit makes the back button report RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());

        // Home drops its cached thumbnail of the edited work and shows the new one.
        shadowOf(home).receiveResult(gallery.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> {
            // Position 5 holds OLDER. thumbnail returns null while the cell is still loading, so
            // waitFor keeps polling.
            Bitmap thumb = HomeTest.thumbnail(grid, 5);
            return thumb != null && thumb.sameAs(BitmapFactory.decodeFile(path(OLDER, "Thumbnail.png")));
        });
    }

    @Test
    public void backWithoutAnEditReportsCanceled() throws Exception {
        GridView grid = homeWithWorks(false);
        GalleryActivity gallery = openGallery(grid, 3);
        // System back and the back button are checked on separate Gallery instances; each must
        // report RESULT_CANCELED when nothing was edited.
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());

        gallery = openGallery(grid, 3);
        gallery.findViewById(R.id.back).performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
    }

    @Test
    public void deleteAsksThenRemovesTheWorkAndShowsTheNext() throws Exception {
        GridView grid = homeWithWorks(true);
        GalleryActivity gallery = openGallery(grid, 4);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);

        // No keeps the work.
        gallery.findViewById(R.id.delete).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof DeleteDrawingPopup && popup.isShowing());
        // No closes the popup and leaves the database row and all three pager pages in place.
        popup.findViewById(R.id.no).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertNotNull(DBManager.getInstance(app()).getDrawingWorkItem(first));
        assertEquals(3, pager.getAdapter().getCount());

        // Yes removes its row; the next work is shown.
        gallery.findViewById(R.id.delete).performClick();
        // The earlier dialog is clicked without fetching it again, so this relies on the second
        // delete click showing that same dialog.
        popup.findViewById(R.id.yes).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(DBManager.getInstance(app()).getDrawingWorkItem(first));
        assertEquals(2, pager.getAdapter().getCount());
        // The deleted work was item 1. OLDER moves into index 1, so the current item stays 1 while
        // the count drops from 3 to 2.
        assertEquals(1, pager.getCurrentItem());
        settle(gallery, pager);
        waitFor(() -> shows(currentPage(pager), OLDER));

        gallery.findViewById(R.id.back).performClick();
        // The Gallery's own result code is delivered, and Home is expected to rebuild its grid
        // without the deleted work.
        shadowOf(home).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), null);
        shadowOf(getMainLooper()).idle();
        assertEquals(NEWER, ((DrawingWorkItem) grid.getChildAt(3).getTag()).getWorkId());
        assertEquals(OLDER, ((DrawingWorkItem) grid.getChildAt(4).getTag()).getWorkId());
        // Position 5 is now the untagged filler cell.
        assertNull(grid.getChildAt(5).getTag());
    }

    @Test
    public void deletingTheLastWorkShowsThePreviousAndTheOnlyOneClosesTheGallery() throws Exception {
        GridView grid = homeWithWorks(false);
        // Without OLDER, position 4 (the first work) is the last pager page, index 1 of 2.
        GalleryActivity gallery = openGallery(grid, 4);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);

        gallery.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(DBManager.getInstance(app()).getDrawingWorkItem(first));
        // Deleting the last page moves to the previous one, index 0, which is NEWER.
        assertEquals(0, pager.getCurrentItem());
        settle(gallery, pager);
        waitFor(() -> shows(currentPage(pager), NEWER));
        assertFalse(gallery.isFinishing());

        gallery.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        shadowOf(getMainLooper()).idle();
        // Deleting the only remaining work finishes the Gallery and leaves no work rows.
        assertTrue(gallery.isFinishing());
        assertEquals(0, DBManager.getInstance(app()).getAllDrawingWorkItem().size());
    }

    private static String path(String workId, String name) {
        return TypeDrawingApplication.getApplicationDataDir() + "/" + workId + "/" + name;
    }

    /** The page the pager has scrolled to. */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page is current when its left edge equals the pager's horizontal scroll.
            // Mid-scroll no child matches, and null is returned.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** True once the page shows the work's Gallery.png. */
    private static boolean shows(View page, String workId) {
        Bitmap shown = page == null ? null : image(page);
        // sameAs compares size, config and pixels, so a still-loading page or another work's image
        // gives false.
        return shown != null && shown.sameAs(BitmapFactory.decodeFile(path(workId, "Gallery.png")));
    }

    private static Bitmap image(View page) {
        Drawable d = ((ImageView) page.findViewById(R.id.image_view)).getDrawable();
        // Exact class check: only a plain BitmapDrawable counts as loaded; any other drawable, a
        // subclass included, yields null.
        return d != null && d.getClass() == BitmapDrawable.class ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** Draws the window's frames, as a screen would, until the pager's scroll reaches its page. */
    private static void settle(Activity activity, ViewPager pager) {
        View root = activity.getWindow().getDecorView();
        // Offscreen canvas the size of the decor view. Drawing the window into it runs the draw
        // pass, during which ViewPager advances its scroller.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Frames until the page is reached, and a few more that end the scroll.
        int end = 100;
        for (int i = 0; i < end; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
            // end still 100 means the target has not been reached. Once scrollX equals item ×
            // (width + margin), e.g. 1 × (480 + 0) = 480, end becomes i + 4, so a few more frames
            // run. If the target is never reached, the loop stops after 100 frames of 16 ms.
            if (end == 100 && pager.getScrollX() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin())) {
                end = i + 4;
            }
        }
    }

    private static void tap(View view, float x, float y) {
        drag(view, new float[][]{{x, y}, {x, y}});
    }

    /** Finger down at the first point, moves, up at the last, 16 ms apart. */
    private static void drag(View view, float[][] points) {
        // All events share one down time, as a single gesture's events do.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point is ACTION_DOWN, the last ACTION_UP and any between ACTION_MOVE. With
            // tap's two equal points this gives DOWN then UP with no movement.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(e);
            // Events taken from MotionEvent's pool are returned to it after dispatch.
            e.recycle();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // An extra 500 ms of looper time lets callbacks delayed by the gesture run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
