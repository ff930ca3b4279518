/*
 * Drives the canvas screen's More popup through Robolectric: setting the background from presets
 * or the colour wheel, importing and cropping a photo, and clearing the canvas. Each test first
 * calls openCanvas, which starts the app through AppTestBase, opens a new work and sets the canvas
 * and workDir fields the other helpers read. work() re-reads the current drawing work from the
 * database, so assertions see what the screen has stored by then. save() presses back and waits
 * for the activity to finish, so it comes last in any test that checks written files.
 */
package net.welvenex.typedrawing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.db.DrawingWorkItem;
import net.welvenex.typedrawing.db.PresetColorList;
import net.welvenex.typedrawing.drawing.TextDrawingCanvas;
import net.welvenex.typedrawing.popup.dialog.BGColorSettingPopup;
import net.welvenex.typedrawing.popup.dialog.ClearCanvasPopup;
import net.welvenex.typedrawing.popup.dialog.PhotoCropPopup;
import net.welvenex.typedrawing.settings.color.HSVColor;
import net.welvenex.typedrawing.settings.color.ReadOnlyHSVColor;
import net.welvenex.typedrawing.settings.color.preset.PresetColorItemView;
import net.welvenex.typedrawing.utils.color.ColorUtil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12, 13 and 14: the More popup's background colour, photo import and clear canvas. */
public class CanvasMoreTest extends AppTestBase {

    /**
     * Null until openCanvas runs; more(), shownBackground() and save() all act on it.
     */
    private CanvasMainActivity canvas;
    /**
     * Folder of the current work, where the screen writes Photo.png, TypeDrawing.png and
     * TypeDrawing(Alpha).png.
     */
    private String workDir;

    /**
     * Overloads the base class's openCanvas(HomeActivity) and keeps both the activity and the
     * work's folder; work() also needs the preference that opening the canvas sets.
     */
    private void openCanvas() {
        HomeActivity home = startHome().get();
        canvas = openCanvas(home).get();
        workDir = TypeDrawingApplication.getApplicationDataDir() + "/" + work().getWorkId();
    }

    /**
     * Looks the work up afresh on every call through the id in the "type_drawing" preferences,
     * rather than holding one item, so changes stored since the last call show up.
     */
    private DrawingWorkItem work() {
        String id = app().getSharedPreferences("type_drawing", 0).getString("current_drawing_work_id", null);
        return DBManager.getInstance(app()).getDrawingWorkItem(id);
    }

    /** More, then one of its items; returns the dialog shown last after that. */
    private Dialog more(int item) {
        canvas.findViewById(R.id.more).performClick();
        shadowOf(getMainLooper()).idle();
        // The More popup is the latest dialog once idled; the item clicked on it may open another
        // dialog, which the next getLatestDialog returns. If none opens, the result is whatever
        // dialog was shown last.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private int shownBackground() {
        // The background view must hold a ColorDrawable, or the cast throws.
        return ((ColorDrawable) canvas.findViewById(R.id.bg_color_view).getBackground()).getColor();
    }

    private static int rgb(ReadOnlyHSVColor c) {
        // HSVToColor gives an opaque ARGB int, so the result compares directly with Color
        // constants and decoded pixels.
        return Color.HSVToColor(new float[]{c.getHue(), c.getSaturation(), c.getBrightness()});
    }

    /** Back saves the work; returns the merged TypeDrawing.png. */
    private Bitmap save() {
        canvas.onBackPressed();
        // Saving may run in the background, so the test idles until the activity finishes before
        // it reads the file; decodeFile gives null if the file is missing.
        waitFor(() -> canvas.isFinishing());
        return BitmapFactory.decodeFile(workDir + "/TypeDrawing.png");
    }

    /** A photo made for the run, the screen's size: four upright stripes. */
    private static final int[] STRIPES = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    private Uri makePhoto() throws Exception {
        // Four stripes, each 80 px wide: red covers x 0 to 79, green 80 to 159, blue 160 to 239
        // and yellow 240 to 319. Every call writes the same cache file again.
        Bitmap photo = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(photo);
        Paint p = new Paint();
        for (int i = 0; i < 4; i++) {
            p.setColor(STRIPES[i]);
            c.drawRect(80 * i, 0, 80 * (i + 1), 470, p);
        }
        File file = new File(app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void importedPhotoIsCroppedShownAndItsOpacityStored() throws Exception {
        openCanvas();
        more(R.id.import_photo);
        ShadowActivity.IntentForResult pick = shadowOf(canvas).getNextStartedActivityForResult();
        assertEquals(3, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(canvas).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(makePhoto()));
        shadowOf(getMainLooper()).idle();
        PhotoCropPopup crop = (PhotoCropPopup) ShadowDialog.getLatestDialog();
        assertTrue(crop.isShowing());

        // Zoom the photo 2x about the frame's centre, then drag it right by a quarter frame:
        // the frame then holds the right half of the red stripe, green, and the left half of blue.
        View area = crop.findViewById(R.id.crop_photo_container);
        // If the photo fills a 320 px frame at 1x, the 2x zoom shows photo x 80 to 240. The w/4
        // (80 px) drag is 40 photo px at 2x, so the frame shows x 40 to 200: half the red, all the
        // green, half the blue.
        int w = area.getWidth(), cx = w / 2, cy = area.getHeight() / 2;
        CanvasViewTest.Touch touch = new CanvasViewTest.Touch(area);
        // The fingers start 200 px apart and end 400 px apart, doubling the scale about the
        // centre.
        touch.pinch(new float[]{cx - 100, cy}, new float[]{cx + 100, cy},
                new float[]{cx - 200, cy}, new float[]{cx + 200, cy});
        // Lifting pointer 1 and then the last finger ends the pinch, so the one-finger drag that
        // follows starts a new gesture instead of continuing the zoom.
        touch.send(CanvasViewTest.pointer(MotionEvent.ACTION_POINTER_UP, 1),
                new float[]{0, cx - 200, cy}, new float[]{1, cx + 200, cy});
        touch.send(MotionEvent.ACTION_UP, new float[]{0, cx - 200, cy});
        touch.send(MotionEvent.ACTION_DOWN, new float[]{0, cx, cy});
        touch.send(MotionEvent.ACTION_MOVE, new float[]{0, cx + w / 4, cy});
        touch.send(MotionEvent.ACTION_UP, new float[]{0, cx + w / 4, cy});

        crop.findViewById(R.id.done).performClick();
        waitFor(() -> !crop.isShowing());
        Bitmap saved = BitmapFactory.decodeFile(workDir + "/Photo.png");
        assertEquals(w, saved.getWidth());
        // w/8, cx and w - w/8 fall in the red, green and blue bands of the traced crop.
        assertEquals(Color.RED, saved.getPixel(w / 8, cy));
        assertEquals(Color.GREEN, saved.getPixel(cx, cy));
        assertEquals(Color.BLUE, saved.getPixel(w - w / 8, cy));
        // No yellow anywhere on the centre row shows the drag moved the photo right, not left.
        for (int x = 0; x < w; x++) {
            assertTrue("no yellow", saved.getPixel(x, cy) != Color.YELLOW);
        }

        // The canvas shows it at full opacity, with the opacity bar.
        ImageView photoView = (ImageView) canvas.findViewById(R.id.photo_view);
        Bitmap shown = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
        assertEquals(Color.GREEN, shown.getPixel(cx, cy));
        // A new photo starts fully opaque both on the view and in the stored work.
        assertEquals(1f, photoView.getAlpha(), 0f);
        assertEquals(1f, work().getPhotoOpacity(), 0f);
        View bar = canvas.findViewById(R.id.opacity_control);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Dragging the bar to its middle stores about half opacity on the work.
        stroke(bar, new float[][]{{bar.getWidth() - 10, bar.getHeight() / 2},
                {bar.getWidth() / 2, bar.getHeight() / 2}, {bar.getWidth() / 2, bar.getHeight() / 2}});
        float opacity = work().getPhotoOpacity();
        // The bar's ends need not sit at the view's edges, so the middle is checked only as a
        // range.
        assertTrue("photo_opacity " + opacity, opacity > 0.4f && opacity < 0.6f);
        assertEquals(opacity, photoView.getAlpha(), 0.001f);

        // The saved image holds the photo at that opacity over the (white) background.
        Bitmap merged = save();
        // y 235 is half the 470 px height. x 30 lies in the red band and x 290 in the blue band of
        // the saved crop.
        int red = merged.getPixel(30, 235), blue = merged.getPixel(290, 235);
        // Half-opaque red over white keeps red near 255 and puts green and blue near 255 × (1 −
        // 0.5) ≈ 128; at opacity 0.4 or 0.6 they come to about 153 or 102, within the tolerance of
        // 30.
        assertTrue(Integer.toHexString(red), Color.red(red) > 240 && Math.abs(Color.green(red) - 128) < 30
                && Math.abs(Color.blue(red) - 128) < 30);
        assertTrue(Integer.toHexString(blue), Color.blue(blue) > 240 && Math.abs(Color.red(blue) - 128) < 30);
    }

    @Test
    public void presetBackgroundIsStoredShownAndSaved() {
        openCanvas();
        BGColorSettingPopup popup = (BGColorSettingPopup) more(R.id.background_color);
        assertTrue(popup.isShowing());
        ViewGroup presets = (ViewGroup) popup.findViewById(R.id.preset_setting);
        // The eighth tile, index 7, must carry preset number 7.
        PresetColorItemView tile = (PresetColorItemView) presets.getChildAt(7);
        assertEquals(7, tile.getPresetItem());
        // A finger tap at the tile's place, sent to the popup's window.
        int[] at = new int[2];
        tile.getLocationInWindow(at);
        float x = at[0] + tile.getWidth() / 2f, y = at[1] + tile.getHeight() / 2f;
        // A two-point stroke is a DOWN and an UP at one spot, sent in window coordinates to the
        // popup's decor view, so it goes through the popup's normal touch dispatch instead of
        // calling the tile directly.
        stroke(popup.getWindow().getDecorView(), new float[][]{{x, y}, {x, y}});
        int chosen = rgb(PresetColorList.PRESET_COLORS.get(7));
        // The colour and its preset index are stored on the tap itself, before done is pressed.
        assertEquals(chosen, rgb(work().getBgColor()));
        assertEquals(7, work().getPresetColorItem());

        popup.findViewById(R.id.done).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(chosen, shownBackground());
        // Nothing is drawn, so the centre of the merged image is the background colour.
        assertEquals(chosen, save().getPixel(160, 235));

        // A work added with another preset keeps it.
        DBManager.getInstance(app()).addDrawingWork(new DrawingWorkItem("000000000001",
                ColorUtil.ColorType.Preset, 7, new HSVColor(0f, 0f, 1f), 1f, false));
        assertEquals(7, DBManager.getInstance(app()).getDrawingWorkItem("000000000001").getPresetColorItem());
    }

    @Test
    public void wheelBackgroundAndSwitchingBackToPresets() {
        openCanvas();
        BGColorSettingPopup popup = (BGColorSettingPopup) more(R.id.background_color);
        popup.findViewById(R.id.wheel_color_btn).performClick();
        // Switching to the wheel is stored on the work at once.
        assertEquals(ColorUtil.ColorType.Wheel, work().getBgColorType());
        View wheel = popup.findViewById(R.id.hs_picker_view);
        assertTrue(wheel.isShown());
        // The wheel's right rim is hue 0 at full saturation; brightness stays that of the white
        // default: pure red.
        stroke(wheel, new float[][]{{wheel.getWidth() - 1, wheel.getHeight() / 2f},
                {wheel.getWidth() - 1, wheel.getHeight() / 2f}});
        assertEquals(Color.RED, rgb(work().getBgColor()));
        // The swatch takes the old colour (white) back and the brightness lens back to the bar's
        // end, so a finger lifted on the bar keeps full brightness.
        popup.findViewById(R.id.color_diff_view).performClick();
        View bar = popup.findViewById(R.id.value_picker_view);
        // An UP with no DOWN before it, at the bar's left edge; brightness must stay 1 after the
        // swatch reset.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, bar.getHeight() / 2f, 0);
        bar.dispatchTouchEvent(up);
        assertEquals(1f, work().getBgColor().getBrightness(), 0.001f);
        // Picking red again before done, so the shown background is red once the popup closes.
        stroke(wheel, new float[][]{{wheel.getWidth() - 1, wheel.getHeight() / 2f},
                {wheel.getWidth() - 1, wheel.getHeight() / 2f}});
        popup.findViewById(R.id.done).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Color.RED, shownBackground());

        // Back to presets: the remembered preset (the default white, 25) applies again, also when
        // the popup is closed with the back key.
        popup = (BGColorSettingPopup) more(R.id.background_color);
        // Switching back to presets stores the type at once, before the popup closes.
        popup.findViewById(R.id.preset_color_btn).performClick();
        assertEquals(ColorUtil.ColorType.Preset, work().getBgColorType());
        popup.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(Color.WHITE, shownBackground());
    }

    @Test
    public void clearCanvasAsksThenClearsDrawingAndUndo() {
        openCanvas();
        TextDrawingCanvas drawingView = (TextDrawingCanvas) canvas.findViewById(R.id.type_drawing_view);
        // Two strokes of 13 points each, x 40 to 280 in 20 px steps, on rows 150 and 300.
        for (int row : new int[]{150, 300}) {
            float[][] points = new float[13][];
            for (int i = 0; i < points.length; i++) {
                points[i] = new float[]{40 + 20 * i, row};
            }
            stroke(canvas.findViewById(R.id.root_view_group), points);
        }
        View undo = canvas.findViewById(R.id.undo), redo = canvas.findViewById(R.id.redo);
        // Undo removes the second stroke and keeps the first, so both undo and redo have a step.
        undo.performClick();
        shadowOf(getMainLooper()).idle();
        int drawn = inked(drawingView.getDrawingBitmap());
        assertTrue(drawn > 0);
        assertTrue(undo.isEnabled() && redo.isEnabled());

        // No keeps the drawing and its undo and redo steps.
        ClearCanvasPopup ask = (ClearCanvasPopup) more(R.id.clear_canvas);
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.no).performClick();
        shadowOf(getMainLooper()).idle();
        // The count of inked pixels must be exactly the same after No.
        assertEquals(drawn, inked(drawingView.getDrawingBitmap()));
        assertTrue(undo.isEnabled() && redo.isEnabled());

        // Yes clears both: the buttons are off and neither brings a stroke back.
        ask = (ClearCanvasPopup) more(R.id.clear_canvas);
        ask.findViewById(R.id.yes).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, inked(drawingView.getDrawingBitmap()));
        assertFalse(undo.isEnabled());
        assertEquals(View.INVISIBLE, redo.getVisibility());
        // With both off, clicking them must not bring a stroke back.
        redo.performClick();
        undo.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, inked(drawingView.getDrawingBitmap()));

        save();
        // TypeDrawing(Alpha).png holds the drawing layer alone, so a cleared drawing saves no
        // inked pixel.
        assertEquals(0, inked(BitmapFactory.decodeFile(workDir + "/TypeDrawing(Alpha).png")));
    }

    /** More, import photo, and a photo picked: returns the crop popup it shows. */
    private PhotoCropPopup pickPhoto() throws Exception {
        more(R.id.import_photo);
        ShadowActivity.IntentForResult pick = shadowOf(canvas).getNextStartedActivityForResult();
        shadowOf(canvas).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(makePhoto()));
        shadowOf(getMainLooper()).idle();
        return (PhotoCropPopup) ShadowDialog.getLatestDialog();
    }

    @Test
    public void cancelledPickOrCropLeavesTheWorkWithoutPhoto() throws Exception {
        openCanvas();
        more(R.id.import_photo);
        ShadowActivity.IntentForResult pick = shadowOf(canvas).getNextStartedActivityForResult();
        // A cancelled pick with no data must not open the crop popup.
        shadowOf(canvas).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof PhotoCropPopup);

        PhotoCropPopup crop = pickPhoto();
        crop.findViewById(R.id.cancel).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(crop.isShowing());
        assertFalse(new File(workDir, "Photo.png").exists());
        assertEquals(View.INVISIBLE, canvas.findViewById(R.id.opacity_control).getVisibility());
        assertEquals(null, ((ImageView) canvas.findViewById(R.id.photo_view)).getDrawable());

        // Done, but Photo.png cannot be written (a folder has its name): no photo is shown.
        assertTrue(new File(workDir, "Photo.png").mkdir());
        PhotoCropPopup failing = pickPhoto();
        failing.findViewById(R.id.done).performClick();
        waitFor(() -> !failing.isShowing());
        assertEquals(View.INVISIBLE, canvas.findViewById(R.id.opacity_control).getVisibility());
    }

    /**
     * Counts pixels whose alpha is not 0, so an untouched transparent drawing bitmap gives 0.
     */
    private static int inked(Bitmap b) {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        int n = 0;
        for (int p : pixels) {
            if (Color.alpha(p) != 0) {
                n++;
            }
        }
        return n;
    }
}
