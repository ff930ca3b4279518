package net.welvenex.typedrawing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.db.PresetColorList;
import net.welvenex.typedrawing.drawing.TextDrawingCanvas;
import net.welvenex.typedrawing.settings.color.ReadOnlyHSVColor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 5 and 7: drawing a stroke as text, undo/redo, and saving on back. */
public class DrawTest extends AppTestBase {

    private static final int BLUE = Color.HSVToColor(new float[]{240f, 1f, 1f});
    private static final String TEXT = "Waves";

    /** Home with a text and a fixed size/colour chosen for the run, then new_work opens the canvas. */
    private CanvasMainActivity openCanvas() {
        HomeActivity home = startHome().get();
        DBManager.getInstance(home).addText(TEXT);
        app().getSharedPreferences("type_drawing", 0).edit()
                .putInt("text_size_type", 1).putInt("text_size", 40).putInt("text_spacing", 0)
                .putInt("color_type", 1).putFloat("color_hue", 240f)
                .putFloat("color_saturation", 1f).putFloat("color_brightness", 1f).commit();
        return openCanvas(home).get();
    }

    private static Bitmap drawing(Activity a) {
        return ((TextDrawingCanvas) a.findViewById(R.id.type_drawing_view)).getDrawingBitmap();
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    /** Points from (x0, y0) to (x1, y1), 10 px apart. */
    private static float[][] line(float x0, float y0, float x1, float y1) {
        int n = (int) (Math.hypot(x1 - x0, y1 - y0) / 10) + 1;
        float[][] points = new float[n + 1][];
        for (int i = 0; i <= n; i++) {
            points[i] = new float[]{x0 + (x1 - x0) * i / n, y0 + (y1 - y0) * i / n};
        }
        return points;
    }

    @Test
    public void strokeDrawsFirstTextGlyphByGlyphInChosenColour() {
        CanvasMainActivity a = openCanvas();
        View container = a.findViewById(R.id.root_view_group);
        Bitmap bmp = drawing(a);
        int[] before = pixels(bmp);

        // Shorter than the first glyph: nothing is drawn and no undo step is made.
        stroke(container, new float[][]{{60, 100}, {66, 100}, {72, 100}});
        assertArrayEquals(before, pixels(bmp));
        assertFalse(a.findViewById(R.id.undo).isEnabled());

        stroke(container, line(40, 200, 280, 200));
        // The next stroke goes on with the text where the last one stopped.
        stroke(container, line(40, 300, 280, 300));

        // The same glyphs, placed one after another from each stroke's start while they fit.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.createFromAsset(a.getAssets(),
                "TypeDrawing/fonts/basic_font/NotoSans-Bold.ttf"));
        paint.setTextSize(40 * a.getResources().getDisplayMetrics().density);
        paint.setColor(BLUE);
        Bitmap expected = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(expected);
        int next = glyphsAlong(c, paint, 0, 200);
        assertTrue("the text did not wrap", next > TEXT.length());
        glyphsAlong(c, paint, next, 300);

        int[] got = pixels(bmp);
        int[] want = pixels(expected);
        int inked = 0;
        int differ = 0;
        for (int i = 0; i < got.length; i++) {
            if (Color.alpha(want[i]) > 0) {
                inked++;
            }
            if ((Color.alpha(got[i]) > 128) != (Color.alpha(want[i]) > 128)) {
                differ++;
            }
            if (Color.alpha(got[i]) == 255) {
                assertEquals(BLUE, got[i]);
            }
        }
        assertTrue("no glyphs along the stroke", inked > 500);
        assertTrue(differ + " of " + inked + " pixels differ", differ < inked / 50);
    }

    /** Draws the text from index i on as glyphs from x 40 to 280 at y; returns the next index. */
    private static int glyphsAlong(Canvas c, Paint paint, int i, float y) {
        Paint.FontMetrics m = paint.getFontMetrics();
        float x = 40;
        float[] w = new float[1];
        for (; ; i++) {
            paint.getTextWidths(TEXT, i % TEXT.length(), i % TEXT.length() + 1, w);
            if (x + w[0] > 280) {
                return i;
            }
            x += w[0];
            c.drawText(TEXT.toCharArray(), i % TEXT.length(), 1, x, y - (m.ascent + m.descent) / 2, paint);
        }
    }

    @Test
    public void undoRedoStepThroughStrokesAtMostTen() {
        CanvasMainActivity a = openCanvas();
        View container = a.findViewById(R.id.root_view_group);
        View undo = a.findViewById(R.id.undo);
        View redo = a.findViewById(R.id.redo);
        Bitmap bmp = drawing(a);
        int[] empty = pixels(bmp);

        // Nothing to undo: undo is shown but disabled, redo hidden, and a click changes nothing.
        assertFalse(undo.isEnabled());
        assertEquals(View.INVISIBLE, redo.getVisibility());
        click(undo);
        assertArrayEquals(empty, pixels(bmp));

        stroke(container, line(40, 200, 280, 200));
        int[] one = pixels(bmp);
        // The second stroke crosses the first.
        stroke(container, line(160, 100, 160, 320));
        int[] two = pixels(bmp);
        assertFalse(Arrays.equals(one, two));
        assertTrue(undo.isEnabled());
        assertEquals(View.INVISIBLE, redo.getVisibility());

        click(undo);
        assertArrayEquals(one, pixels(bmp));
        assertTrue(undo.isEnabled());
        assertTrue(redo.isEnabled() && redo.getVisibility() == View.VISIBLE);

        click(redo);
        assertArrayEquals(two, pixels(bmp));
        // Used up, redo stays shown but disabled.
        assertFalse(redo.isEnabled());
        assertEquals(View.VISIBLE, redo.getVisibility());

        click(undo);
        click(undo);
        assertArrayEquals(empty, pixels(bmp));
        assertFalse(undo.isEnabled());
        click(undo);
        assertArrayEquals(empty, pixels(bmp));

        // Redo takes the text on again: after the first stroke is redone, the second draws its
        // own glyphs, not the first stroke's.
        click(redo);
        stroke(container, line(160, 100, 160, 320));
        assertArrayEquals(two, pixels(bmp));
        click(undo);
        click(undo);

        // Undo also took the text back: the first stroke again draws the same glyphs. The new
        // stroke drops what could be redone and hides redo.
        stroke(container, line(40, 200, 280, 200));
        assertArrayEquals(one, pixels(bmp));
        assertEquals(View.INVISIBLE, redo.getVisibility());

        // Eleven strokes in all: only the last ten can be undone.
        int[] first = pixels(bmp);
        for (int i = 0; i < 10; i++) {
            stroke(container, line(40, 100 + 25 * i, 100, 100 + 25 * i));
        }
        for (int i = 0; i < 10; i++) {
            assertTrue(undo.isEnabled());
            click(undo);
        }
        assertArrayEquals(first, pixels(bmp));
        assertFalse(undo.isEnabled());
        click(undo);
        assertArrayEquals(first, pixels(bmp));
    }

    @Test
    public void backAnimatesToIdentityAndSavesTheWork() {
        CanvasMainActivity a = openCanvas();
        View container = a.findViewById(R.id.root_view_group);
        View view = a.findViewById(R.id.transformable_view_container);
        stroke(container, line(40, 200, 280, 200));
        int[] drawn = pixels(drawing(a));

        // A double tap zooms in, so the save has a transform to undo.
        stroke(container, new float[][]{{100, 300}, {100, 300}});
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(60));
        stroke(container, new float[][]{{100, 300}, {100, 300}});
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2f, view.getScaleX(), 0.01f);

        a.onBackPressed();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1f, view.getScaleX(), 0f);
        assertEquals(0f, view.getTranslationX(), 0f);

        String dir = TypeDrawingApplication.getApplicationDataDir() + "/"
                + app().getSharedPreferences("type_drawing", 0).getString("current_drawing_work_id", null);
        Bitmap alpha = BitmapFactory.decodeFile(dir + "/TypeDrawing(Alpha).png");
        assertArrayEquals(drawn, pixels(alpha));
        ReadOnlyHSVColor bg = PresetColorList.PRESET_COLORS.get(25);
        int bgColor = Color.HSVToColor(new float[]{bg.getHue(), bg.getSaturation(), bg.getBrightness()});
        int[] merged = pixels(BitmapFactory.decodeFile(dir + "/TypeDrawing.png"));
        int glyphPixels = 0;
        for (int i = 0; i < drawn.length; i++) {
            if (Color.alpha(drawn[i]) == 0) {
                assertEquals(bgColor, merged[i]);
            } else if (Color.alpha(drawn[i]) == 255) {
                assertEquals(BLUE, merged[i]);
                glyphPixels++;
            }
        }
        assertTrue(glyphPixels > 500);

        int width = TypeDrawingApplication.getWidthPixels();
        for (Object[] image : new Object[][]{{"Thumbnail.png", 0.2f}, {"Gallery.png", 0.7f}}) {
            Bitmap b = BitmapFactory.decodeFile(dir + "/" + image[0]);
            assertEquals((int) (width * (float) image[1]), b.getWidth());
            assertEquals(b.getWidth() * (float) alpha.getHeight() / alpha.getWidth(), b.getHeight(), 1f);
        }

        // The undo history went with the save.
        a.findViewById(R.id.undo).performClick();
        assertArrayEquals(drawn, pixels(drawing(a)));
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }
}
