package net.welvenex.typedrawing;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.db.TextItem;
import net.welvenex.typedrawing.drawing.TextDrawingCanvas;
import net.welvenex.typedrawing.view.SlideBar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 (text panel) and 10 (size panel); fonts and colours are in SettingsColorFontTest. */
public class SettingsTest extends SettingsPanels {

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return texts;
    }

    private static List<String> archive() {
        List<String> texts = new ArrayList<>();
        for (TextItem item : DBManager.getInstance(RuntimeEnvironment.getApplication()).getTextList()) {
            texts.add(item.getText());
        }
        return texts;
    }

    /** Types into the input field and presses the keyboard's Done; the clock moves on a little. */
    private static void typeDone(EditText input, String text) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void textPanelAddsPicksAndNextStrokeDrawsChosenText() {
        startHome();
        prefs().edit().putInt("text_size_type", 1).putInt("text_size", 40).commit();
        openCanvas();

        Dialog d = openPanel(R.id.text);
        ListView list = (ListView) d.findViewById(R.id.text_archive);
        EditText input = (EditText) d.findViewById(R.id.input_text);
        assertEquals(Arrays.asList("Welcome to TypeDrawing ", "I Love You ", "Happy Birthday! "), rows(list));
        assertEquals("Welcome to TypeDrawing ", input.getText().toString());

        list.getChildAt(1).performClick();
        assertEquals("I Love You ", input.getText().toString());

        typeDone(input, "-");
        assertEquals(Arrays.asList("-", "Welcome to TypeDrawing ", "I Love You ", "Happy Birthday! "), rows(list));

        // Dashes only: a thin band of ink along the stroke.
        close(d);
        int[] dashes = ink(strokeAt(150), 100, 200);
        assertTrue("stroke drew nothing", dashes[2] > 100);
        assertTrue("not dashes: " + Arrays.toString(dashes), dashes[1] - dashes[0] < 10);

        // Pick another row; closing the panel makes it the text the next stroke draws.
        d = openPanel(R.id.text);
        list.getChildAt(2).performClick();
        close(d);
        assertEquals("I Love You ", archive().get(0));
        int[] letters = ink(strokeAt(300), 250, 350);
        assertTrue("not letters: " + Arrays.toString(letters), letters[1] - letters[0] > 20);
    }

    @Test
    public void textArchiveMovesMatchesKeepsSelectedOnBlankKeepsThirtyAndDeletes() {
        startHome();
        // 26 more texts, each a little newer: 29 in the archive.
        for (int i = 1; i <= 26; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            DBManager.getInstance(app()).addText("text " + i);
        }
        openCanvas();
        Dialog d = openPanel(R.id.text);
        ListView list = (ListView) d.findViewById(R.id.text_archive);
        EditText input = (EditText) d.findViewById(R.id.input_text);
        assertEquals(29, list.getCount());

        // An exact match moves to the top instead of being added again.
        typeDone(input, "Happy Birthday! ");
        assertEquals(29, archive().size());
        assertEquals("Happy Birthday! ", archive().get(0));

        // Blank or space-only input falls back to the selected text and adds nothing.
        typeDone(input, "");
        assertEquals("Happy Birthday! ", input.getText().toString());
        typeDone(input, "   ");
        assertEquals("Happy Birthday! ", input.getText().toString());
        assertEquals(29, archive().size());

        // At most 30 are kept: the 31st text pushes out the oldest.
        typeDone(input, "text 27");
        typeDone(input, "text 28");
        List<String> texts = archive();
        assertEquals(30, texts.size());
        assertEquals(Arrays.asList("text 28", "text 27", "Happy Birthday! "), texts.subList(0, 3));
        assertFalse(texts.contains("I Love You "));
        assertEquals(30, list.getCount());

        // Edit mode shows the delete buttons; a delete removes the row.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.delete).getVisibility());
        d.findViewById(R.id.edit_text_archive).performClick();
        shadowOf(getMainLooper()).idle();
        View delete = list.getChildAt(0).findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(29, archive().size());
        assertFalse(archive().contains("text 28"));
        assertEquals("text 27", rows(list).get(0));
        d.findViewById(R.id.edit_text_archive).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.delete).getVisibility());
    }

    /** x on the bar (view coordinates) where the bar reads the given progress. */
    private static float xFor(SlideBar bar, int progress) {
        int thumb = BitmapFactory.decodeResource(bar.getResources(), R.drawable.slide_bar_thumb).getWidth();
        float edge = thumb / 2 + 8; // progressPadding in setting_size.xml
        return edge + (progress + 0.5f) / bar.getMax() * (bar.getWidth() - 2 * edge);
    }

    private static void touch(View v, int action, float x) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(getMainLooper()).idle();
    }

    /** Drags the bar's thumb from the far end to the given progress; the finger stays down. */
    private static void dragTo(SlideBar bar, int progress) {
        float x = xFor(bar, progress);
        touch(bar, MotionEvent.ACTION_DOWN, x < bar.getWidth() / 2f ? bar.getWidth() : 0);
        touch(bar, MotionEvent.ACTION_MOVE, x);
    }

    private static void release(SlideBar bar) {
        touch(bar, MotionEvent.ACTION_UP, xFor(bar, bar.getProgress()));
    }

    /** Height of the preview's glyphs (rows holding non-white pixels). */
    private static int previewInkHeight(View preview) {
        Bitmap b = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(b));
        int w = b.getWidth();
        int[] px = new int[w * b.getHeight()];
        b.getPixels(px, 0, w, 0, 0, w, b.getHeight());
        int top = -1, bottom = -1;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < w; x++) {
                if ((px[y * w + x] & 0xFFFFFF) != 0xFFFFFF) {
                    if (top < 0) top = y;
                    bottom = y;
                    break;
                }
            }
        }
        return bottom - top;
    }

    @Test
    public void sizePanelStoresSizeAndSpacingOnReleaseAndNextStrokeFollows() {
        openCanvas();
        Dialog d = openPanel(R.id.size);
        SlideBar size = (SlideBar) d.findViewById(R.id.text_size_slide_bar);
        SlideBar spacing = (SlideBar) d.findViewById(R.id.text_spacing_slide_bar);
        TextView sizeLabel = (TextView) d.findViewById(R.id.text_size_view);
        View preview = d.findViewById(R.id.size_setting).findViewById(R.id.text_preview);

        d.findViewById(R.id.fixed_size_btn).performClick();
        assertEquals(1, prefs().getInt("text_size_type", -1));
        assertEquals(View.VISIBLE, size.getVisibility());

        // The label follows the finger; the value is stored when the touch ends.
        dragTo(size, 5);
        assertEquals("10", sizeLabel.getText().toString());
        assertEquals(20, prefs().getInt("text_size", -1));
        release(size);
        assertEquals(10, prefs().getInt("text_size", -1));
        int preview10 = previewInkHeight(preview);
        close(d);
        int[] small = ink(strokeAt(150), 100, 200);

        d = openPanel(R.id.size);
        dragTo(size, 35);
        release(size);
        assertEquals(40, prefs().getInt("text_size", -1));
        assertEquals("40", sizeLabel.getText().toString());
        assertTrue("preview did not grow", previewInkHeight(preview) > 2 * preview10);
        close(d);
        int[] large = ink(strokeAt(320), 260, 380);
        assertTrue("small " + Arrays.toString(small) + " large " + Arrays.toString(large),
                small[2] > 0 && large[1] - large[0] > 2 * (small[1] - small[0]));

        // Spacing: -300..300 in steps of 10, from the bar's ends and its middle.
        d = openPanel(R.id.size);
        dragTo(spacing, 600);
        release(spacing);
        assertEquals(300, prefs().getInt("text_spacing", -1));
        dragTo(spacing, 0);
        release(spacing);
        assertEquals(-300, prefs().getInt("text_spacing", -1));
        dragTo(spacing, 455);
        release(spacing);
        assertEquals(150, prefs().getInt("text_spacing", -1));
        assertEquals("150", ((TextView) d.findViewById(R.id.text_spacing_view)).getText().toString());

        // By speed hides and disables the size bar.
        d.findViewById(R.id.by_speed_btn).performClick();
        assertEquals(2, prefs().getInt("text_size_type", -1));
        assertEquals(View.INVISIBLE, size.getVisibility());
        assertFalse(size.isEnabled());
    }
}

/** Opening the canvas and its settings popup, strokes and ink measures for the settings tests. */
abstract class SettingsPanels extends AppTestBase {

    protected CanvasMainActivity canvas;
    protected ActivityController<CanvasMainActivity> canvasController;

    /** Home's new_work button, then the canvas the app opens for it. */
    protected void openCanvas() {
        HomeActivity home = startHome().get();
        canvasController = openCanvas(home);
        canvas = canvasController.get();
    }

    /** Taps one of the canvas's setting buttons and returns the popup it shows. */
    protected Dialog openPanel(int buttonId) {
        canvas.findViewById(buttonId).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    protected static void close(Dialog d) {
        d.findViewById(R.id.close).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("type_drawing", 0);
    }

    /** A horizontal finger stroke across the canvas at height y; returns the drawing bitmap. */
    protected Bitmap strokeAt(int y) {
        float[][] points = new float[27][];
        for (int i = 0; i < points.length; i++) {
            points[i] = new float[]{30 + 10 * i, y};
        }
        stroke(canvas.findViewById(R.id.root_view_group), points);
        return ((TextDrawingCanvas) canvas.findViewById(R.id.type_drawing_view)).getDrawingBitmap();
    }

    /** {top, bottom, count} of the drawn (alpha > 128) pixels between rows y0 and y1. */
    protected static int[] ink(Bitmap b, int y0, int y1) {
        int w = b.getWidth();
        int[] px = new int[w * (y1 - y0)];
        b.getPixels(px, 0, w, 0, y0, w, y1 - y0);
        int top = -1, bottom = -1, count = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = 0; x < w; x++) {
                if ((px[(y - y0) * w + x] >>> 24) > 128) {
                    if (top < 0) top = y;
                    bottom = y;
                    count++;
                }
            }
        }
        return new int[]{top, bottom, count};
    }
}
