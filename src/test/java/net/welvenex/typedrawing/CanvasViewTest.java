package net.welvenex.typedrawing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

import net.welvenex.typedrawing.drawing.TextDrawingCanvas;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: pinch zoom and pan, double tap, fit to screen and the single tap on the canvas. */
public class CanvasViewTest extends AppTestBase {

    private CanvasMainActivity canvas;
    private View container;
    private View zoomed;
    private Touch touch;

    private void openCanvas() {
        HomeActivity home = startHome().get();
        canvas = openCanvas(home).get();
        container = canvas.findViewById(R.id.root_view_group);
        zoomed = canvas.findViewById(R.id.transformable_view_container);
        touch = new Touch(container);
    }

    /**
     * Multi-touch events sent to one view through dispatchTouchEvent; each pointer is {id, x, y}.
     * The down time is taken after idling: a running view animation makes the paused clock jump
     * while idling. CanvasMoreTest uses it too.
     */
    static class Touch {
        private final View target;
        private long down;

        Touch(View target) {
            this.target = target;
        }

        void send(int action, float[]... pointers) {
            int n = pointers.length;
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
            for (int i = 0; i < n; i++) {
                props[i] = new MotionEvent.PointerProperties();
                props[i].id = (int) pointers[i][0];
                props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = pointers[i][1];
                coords[i].y = pointers[i][2];
                coords[i].pressure = 1f;
                coords[i].size = 1f;
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            if (action == MotionEvent.ACTION_DOWN) {
                down = SystemClock.uptimeMillis();
            }
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props,
                    coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
            target.dispatchTouchEvent(e);
            e.recycle();
        }

        /** Fingers 0 and 1 go down at a and b and move to a2 and b2. */
        void pinch(float[] a, float[] b, float[] a2, float[] b2) {
            send(MotionEvent.ACTION_DOWN, new float[]{0, a[0], a[1]});
            send(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), new float[]{0, a[0], a[1]}, new float[]{1, b[0], b[1]});
            send(MotionEvent.ACTION_MOVE, new float[]{0, a2[0], a2[1]}, new float[]{1, b2[0], b2[1]});
        }

        void tap(float x, float y) {
            send(MotionEvent.ACTION_DOWN, new float[]{0, x, y});
            send(MotionEvent.ACTION_UP, new float[]{0, x, y});
        }
    }

    static int pointer(int action, int index) {
        return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    private void doubleTap(float x, float y) {
        touch.tap(x, y);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        touch.tap(x, y);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void assertTransform(float scale, float tx, float ty) {
        assertEquals(scale, zoomed.getScaleX(), 0.001f);
        assertEquals(scale, zoomed.getScaleY(), 0.001f);
        assertEquals(tx, zoomed.getTranslationX(), 0.5f);
        assertEquals(ty, zoomed.getTranslationY(), 0.5f);
    }

    @Test
    public void pinchPanDoubleTapFitToScreenAndSingleTap() {
        openCanvas();
        TextView indicator = (TextView) canvas.findViewById(R.id.scale_indicator);
        View fit = canvas.findViewById(R.id.fit_to_screen);
        View top = canvas.findViewById(R.id.top_control_container);
        View bottom = canvas.findViewById(R.id.bottom_control_container);

        // Double tap zooms to 2x about the tapped point (it stays under the finger), then back.
        doubleTap(100, 150);
        assertTransform(2f, 60f, 85f);
        assertEquals("200 %", indicator.getText().toString());
        doubleTap(100, 150);
        assertTransform(1f, 0f, 0f);

        // Pinch out far past 10x: clamped at 10x; lifting one finger leaves the other panning.
        touch.pinch(new float[]{150, 200}, new float[]{170, 200}, new float[]{10, 200}, new float[]{310, 200});
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(10f, zoomed.getScaleX(), 0.001f);
        assertEquals("1000 %", indicator.getText().toString());
        assertEquals(View.VISIBLE, fit.getVisibility());
        touch.send(pointer(MotionEvent.ACTION_POINTER_UP, 1), new float[]{0, 10, 200}, new float[]{1, 310, 200});
        float tx = zoomed.getTranslationX(), ty = zoomed.getTranslationY();
        touch.send(MotionEvent.ACTION_MOVE, new float[]{0, 40, 240});
        assertTransform(10f, tx + 30, ty + 40);
        touch.send(MotionEvent.ACTION_UP, new float[]{0, 40, 240});
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.INVISIBLE, indicator.getVisibility());

        // Fit to screen resets and hides itself.
        fit.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTransform(1f, 0f, 0f);
        assertEquals(View.INVISIBLE, fit.getVisibility());

        // Three fingers; the first and then the third lift: the second pans on its own.
        float[] f0 = {0, 100, 200}, f1 = {1, 200, 200}, f2 = {2, 300, 300};
        touch.send(MotionEvent.ACTION_DOWN, f0);
        touch.send(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), f0, f1);
        touch.send(pointer(MotionEvent.ACTION_POINTER_DOWN, 2), f0, f1, f2);
        touch.send(pointer(MotionEvent.ACTION_POINTER_UP, 0), f0, f1, f2);
        touch.send(pointer(MotionEvent.ACTION_POINTER_UP, 1), f1, f2);
        touch.send(MotionEvent.ACTION_MOVE, new float[]{1, 230, 240});
        assertTransform(1f, 30f, 40f);
        touch.send(MotionEvent.ACTION_UP, new float[]{1, 230, 240});

        // Pinch in far: clamped at 0.5x; after a pinch the next double tap resets instead of zooming.
        touch.pinch(new float[]{60, 200}, new float[]{260, 200}, new float[]{150, 200}, new float[]{170, 200});
        assertEquals(0.5f, zoomed.getScaleX(), 0.001f);
        assertEquals("50 %", indicator.getText().toString());
        touch.send(MotionEvent.ACTION_UP, new float[]{0, 150, 200});
        doubleTap(160, 250);
        assertTransform(1f, 0f, 0f);
        assertEquals(View.INVISIBLE, fit.getVisibility());

        // A single tap hides both bars (their buttons disabled), the next one brings them back
        // with each control's own state (undo stays disabled, redo hidden).
        touch.tap(160, 250);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.INVISIBLE, top.getVisibility());
        assertEquals(View.INVISIBLE, bottom.getVisibility());
        assertFalse(canvas.findViewById(R.id.back).isEnabled());
        assertFalse(canvas.findViewById(R.id.more).isEnabled());
        touch.tap(160, 250);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertTrue(canvas.findViewById(R.id.back).isEnabled());
        assertTrue(canvas.findViewById(R.id.more).isEnabled());
        assertEquals(View.VISIBLE, canvas.findViewById(R.id.more).getVisibility());
        assertFalse(canvas.findViewById(R.id.undo).isEnabled());
        assertEquals(View.INVISIBLE, canvas.findViewById(R.id.redo).getVisibility());
    }

    @Test
    public void strokeWhileZoomedLandsUnderTheFinger() {
        openCanvas();
        doubleTap(100, 150);
        assertTransform(2f, 60f, 85f);
        // Screen x 60..300 on row 150 is canvas x 80..200 at this zoom (unmapped it would reach 300).
        float[][] points = new float[13][];
        for (int i = 0; i < points.length; i++) {
            points[i] = new float[]{60 + 20 * i, 150};
        }
        stroke(container, points);
        Bitmap drawing = ((TextDrawingCanvas) canvas.findViewById(R.id.type_drawing_view)).getDrawingBitmap();
        int inside = 0, outside = 0;
        for (int x = 0; x < drawing.getWidth(); x++) {
            for (int y = 100; y < 200; y++) {
                if (Color.alpha(drawing.getPixel(x, y)) != 0) {
                    if (x >= 75 && x <= 205) inside++; else outside++;
                }
            }
        }
        assertTrue(inside > 50);
        assertEquals(0, outside);
    }
}
