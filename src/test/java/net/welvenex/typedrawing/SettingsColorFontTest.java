/*
 * Robolectric tests that drive the font and colour panels of the canvas settings popup with real
 * clicks and touches. They check what each action writes to the shared preferences from prefs(),
 * and the pixels that the next strokeAt stroke leaves on the drawing bitmap. Locked items are
 * found by drawing a view and comparing its centre pixel with the padlock colour. Trial state is
 * set up by writing inventory rows with a try time into DBManager before the canvas opens or
 * resumes. Every helper that taps or touches idles the main looper, so the work those events post
 * has run before anything is asserted.
 */
package net.welvenex.typedrawing;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.db.PresetColorList;
import net.welvenex.typedrawing.popup.dialog.ItemPurchasePopup;
import net.welvenex.typedrawing.settings.color.ReadOnlyHSVColor;
import net.welvenex.typedrawing.settings.color.preset.PresetColorItemView;
import net.welvenex.typedrawing.utils.ItemPackage;
import net.welvenex.typedrawing.utils.ItemPurchaseUtil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 (font panel) and 11 (text colour panel), and the locked purchasable packages. */
public class SettingsColorFontTest extends SettingsPanels {

    /** Colour of the placeholder padlock art (canvas_panel_*_padlock.png). */
    private static final int PADLOCK = Color.rgb(55, 71, 79);

    /** The package rows (name, try/buy button, items) of a font or colour list, in order. */
    private static List<ViewGroup> packages(View panel, int listId) {
        // A child counts as a package row only if it contains a package_name view; any other child
        // is skipped, so indexes into the result are package positions rather than child
        // positions.
        ViewGroup list = (ViewGroup) panel.findViewById(listId);
        List<ViewGroup> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.package_name) != null) {
                rows.add((ViewGroup) list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String name(ViewGroup packageRow) {
        return ((TextView) packageRow.findViewById(R.id.package_name)).getText().toString();
    }

    private static ViewGroup items(ViewGroup packageRow, int containerId) {
        return (ViewGroup) packageRow.findViewById(containerId);
    }

    /** The pixel a view draws at its centre. */
    private static int centrePixel(View v) {
        // The bitmap takes the view's laid-out size, so the view must already be measured; a width
        // or height of zero makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Integer division picks the centre, so a 41x41 view samples (20, 20).
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    private static boolean padlocked(View fontRow) {
        View mark = fontRow.findViewById(R.id.font_selected);
        // The font_selected mark also serves as the padlock, so a visible mark counts as locked
        // only when its centre has the padlock colour; a visible mark of any other colour is not
        // counted.
        return mark.getVisibility() == View.VISIBLE && centrePixel(mark) == PADLOCK;
    }

    /** Taps try/buy and returns the ItemPurchasePopup it shows (then closed with back). */
    private static ItemPurchasePopup tryAndBuy(ViewGroup packageRow) {
        packageRow.findViewById(R.id.try_and_buy).performClick();
        // Idling first lets the click's posted work show the dialog before getLatestDialog is
        // read.
        shadowOf(getMainLooper()).idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof ItemPurchasePopup && popup.isShowing());
        // Closing with back makes later clicks reach the panel instead of the popup, yet callers
        // still read the dismissed popup's labels through label.
        popup.onBackPressed();
        shadowOf(getMainLooper()).idle();
        return (ItemPurchasePopup) popup;
    }

    private static String label(Dialog popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0. The event comes from MotionEvent's pool, so it is
        // recycled once it has been dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void fontPanelListsPackagesStoresTappedFontAndLocksPurchasable() {
        openCanvas();
        Dialog d = openPanel(R.id.font);
        List<ViewGroup> packages = packages(d.findViewById(R.id.font_setting), R.id.font_package_list_container);
        assertEquals(3, packages.size());
        assertEquals("Random", name(packages.get(0)));
        assertEquals("Basic", name(packages.get(1)));
        assertEquals("DejaVu Pack", name(packages.get(2)));

        View random = items(packages.get(0), R.id.font_list_container).getChildAt(0);
        View noto = items(packages.get(1), R.id.font_list_container).getChildAt(0);
        ViewGroup dejavu = items(packages.get(2), R.id.font_list_container);
        // Before any tap, the first Basic font carries the visible mark, which matches the
        // basic_font package asserted just below.
        assertEquals(View.VISIBLE, noto.findViewById(R.id.font_selected).getVisibility());

        // Unpaid and never tried: padlocked, and a tap changes nothing.
        assertEquals(2, dejavu.getChildCount());
        assertTrue(padlocked(dejavu.getChildAt(0)) && padlocked(dejavu.getChildAt(1)));
        // This taps a padlocked DejaVu font; font_package still reading basic_font proves the tap
        // was ignored.
        dejavu.getChildAt(1).performClick();
        assertEquals("basic_font", prefs().getString("font_package", null));

        random.performClick();
        // Unlike the Basic fonts, the Random entry stores font_type 1, and its path points into
        // the random_font folder.
        assertEquals("TypeDrawing/fonts/random_font/DejaVuSerif-Bold.ttf", prefs().getString("font_path", null));
        assertEquals("Random", prefs().getString("font_name", null));
        assertEquals("random_font", prefs().getString("font_package", null));
        assertEquals(1, prefs().getInt("font_type", -1));
        assertEquals(View.VISIBLE, random.findViewById(R.id.font_selected).getVisibility());
        assertNotEquals(View.VISIBLE, noto.findViewById(R.id.font_selected).getVisibility());

        ItemPurchasePopup popup = tryAndBuy(packages.get(2));
        assertEquals("DejaVu Pack", label(popup, R.id.package_name));
        assertEquals("Try for 1 hour", label(popup, R.id.try_item));

        // The next stroke draws in the random font mode.
        close(d);
        // The stroke runs at y 200, so it should leave more than 100 ink pixels in rows 150 to
        // 250.
        assertTrue(ink(strokeAt(200), 150, 250)[2] > 100);
    }

    @Test
    public void panelsOpenWhenTheSavedFontOrPaletteHasNoRow() {
        // These preferences name a font and a palette that no list row has; the test passes if
        // both panels still open and close without throwing.
        prefs().edit().putString("font_name", "Gone").putString("random_color_name", "gone.txt").commit();
        openCanvas();
        close(openPanel(R.id.font));
        close(openPanel(R.id.color));
    }

    @Test
    public void colourPanelStoresPresetAndWheelColourAndPaletteAndStrokesUseThem() {
        openCanvas();
        Dialog d = openPanel(R.id.color);
        View panel = d.findViewById(R.id.bg_color_setting);

        // Preset grid: 30 tiles; a tap stores the tile's colour.
        ViewGroup grid = (ViewGroup) panel.findViewById(R.id.color_setting_preset);
        List<PresetColorItemView> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof PresetColorItemView) {
                tiles.add((PresetColorItemView) grid.getChildAt(i));
            }
        }
        assertEquals(30, tiles.size());
        tiles.get(12).performClick();
        ReadOnlyHSVColor preset = PresetColorList.PRESET_COLORS.get(12);
        assertEquals(12, prefs().getInt("preset_color_item", -1));
        // A delta of 0 demands that the stored HSV equals PRESET_COLORS entry 12 exactly.
        assertEquals(preset.getHue(), prefs().getFloat("color_hue", -1), 0);
        assertEquals(preset.getSaturation(), prefs().getFloat("color_saturation", -1), 0);
        assertEquals(preset.getBrightness(), prefs().getFloat("color_brightness", -1), 0);

        // Wheel: the right rim of the HS wheel is pure red; the right end of the bar is full
        // brightness.
        panel.findViewById(R.id.wheel_color_btn).performClick();
        // color_type is 2 for the wheel here and 3 for random palettes below.
        assertEquals(2, prefs().getInt("color_type", -1));
        View wheel = panel.findViewById(R.id.hs_picker_view);
        // The touch is at width - 1 on the horizontal middle line, which is the rim point at hue
        // 0. Because it sits one pixel inside the edge, saturation is checked with a tolerance of
        // 1e-4.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() - 1, wheel.getHeight() / 2f);
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() - 1, wheel.getHeight() / 2f);
        View brightness = panel.findViewById(R.id.value_picker_view);
        touch(brightness, MotionEvent.ACTION_DOWN, brightness.getWidth() - 1, brightness.getHeight() / 2f);
        touch(brightness, MotionEvent.ACTION_UP, brightness.getWidth() - 1, brightness.getHeight() / 2f);
        assertEquals(0f, prefs().getFloat("color_hue", -1), 0);
        assertEquals(1f, prefs().getFloat("color_saturation", -1), 1e-4);
        assertEquals(1f, prefs().getFloat("color_brightness", -1), 0);

        close(d);
        Bitmap drawing = strokeAt(150);
        // Every fully opaque pixel in rows 100 to 200 must lie within 2 steps of pure red on each
        // channel.
        Set<Integer> colours = opaqueColours(drawing, 100, 200);
        assertTrue(colours.size() > 0);
        for (int c : colours) {
            assertTrue(Integer.toHexString(c), Color.red(c) >= 253 && Color.green(c) <= 2 && Color.blue(c) <= 2);
        }

        // Random palettes: the paid package is padlocked and ignores taps; a basic one is stored.
        d = openPanel(R.id.color);
        // panel came from the first opening and is still used here, so this relies on the reopened
        // popup showing the same views.
        panel.findViewById(R.id.random_color_btn).performClick();
        assertEquals(3, prefs().getInt("color_type", -1));
        List<ViewGroup> packages = packages(panel, R.id.color_package_list_container);
        assertEquals(2, packages.size());
        assertEquals("Basic Colors", name(packages.get(0)));
        assertEquals("Warm Colors", name(packages.get(1)));
        View basic2 = items(packages.get(0), R.id.color_list_container).getChildAt(1);
        View warm1 = items(packages.get(1), R.id.color_list_container).getChildAt(0);
        // Only the paid Warm package draws the padlock colour; the Basic palette entry does not.
        assertEquals(PADLOCK, centrePixel(warm1));
        assertNotEquals(PADLOCK, centrePixel(basic2));
        warm1.performClick();
        // The ignored tap leaves the basic_randomcolor package and color1.txt in place.
        assertEquals("basic_randomcolor", prefs().getString("random_color_package", null));
        assertEquals("color1.txt", prefs().getString("random_color_name", null));
        assertEquals("Warm Colors", label(tryAndBuy(packages.get(1)), R.id.package_name));

        basic2.performClick();
        assertEquals("basic_randomcolor", prefs().getString("random_color_package", null));
        assertEquals("color2.txt", prefs().getString("random_color_name", null));

        // The next stroke uses only the palette's colours (blends of them only where glyphs touch).
        close(d);
        Set<Integer> palette = new HashSet<>();
        // These are the five HSV entries expected from the Basic color2.txt palette. The hue check
        // below widens their 200 to 240 range by 2 on each side for blended pixels, and at least
        // two exact matches show that unblended palette colours were drawn.
        for (float[] hsv : new float[][]{{200, .3f, .95f}, {210, .45f, .9f}, {220, .6f, .85f},
                {230, .75f, .75f}, {240, .9f, .6f}}) {
            palette.add(Color.HSVToColor(hsv));
        }
        colours = opaqueColours(strokeAt(320), 270, 370);
        int exact = 0;
        for (int c : colours) {
            float[] hsv = new float[3];
            Color.colorToHSV(c, hsv);
            assertTrue(Integer.toHexString(c), hsv[0] >= 198 && hsv[0] <= 242);
            if (palette.contains(c)) exact++;
        }
        assertTrue("palette colours used: " + exact, exact >= 2);
    }

    /** The colours of the fully opaque pixels between rows y0 and y1. */
    private static Set<Integer> opaqueColours(Bitmap b, int y0, int y1) {
        // Rows run from y0 up to but not including y1, so the buffer holds width × (y1 − y0)
        // pixels.
        int[] px = new int[b.getWidth() * (y1 - y0)];
        b.getPixels(px, 0, b.getWidth(), 0, y0, b.getWidth(), y1 - y0);
        Set<Integer> colours = new HashSet<>();
        for (int c : px) {
            // Keeping only alpha 255 leaves out partly transparent edge pixels.
            if (Color.alpha(c) == 255) colours.add(c);
        }
        return colours;
    }

    private void setTryDate(ItemPurchaseUtil.ItemType type, String code, long minutesAgo) {
        // The try time is minutesAgo before now; for 61 that is 3,660,000 ms earlier.
        DBManager.getInstance(app()).updateInventoryItem(new ItemPackage(type, code, false, false, false,
                System.currentTimeMillis() - minutesAgo * 60 * 1000));
    }

    @Test
    public void purchasablePackagesUnlockOnlyWithTrialYoungerThanAnHour() {
        startHome();
        // A trial started 61 minutes ago is past the one-hour limit, so both packages must still
        // be padlocked.
        setTryDate(ItemPurchaseUtil.ItemType.Font, "fontpack_dejavu", 61);
        setTryDate(ItemPurchaseUtil.ItemType.Color, "randomcolorpack_warm", 61);
        openCanvas();

        Dialog d = openPanel(R.id.font);
        ViewGroup dejavuRow = packages(d.findViewById(R.id.font_setting), R.id.font_package_list_container).get(2);
        ViewGroup dejavu = items(dejavuRow, R.id.font_list_container);
        // The colour panel is looked up inside the font popup, so both panels sit in one dialog.
        View colourPanel = d.findViewById(R.id.bg_color_setting);
        ViewGroup warmRow = packages(colourPanel, R.id.color_package_list_container).get(1);
        View warm2 = items(warmRow, R.id.color_list_container).getChildAt(1);
        assertTrue(padlocked(dejavu.getChildAt(1)));
        assertEquals(PADLOCK, centrePixel(warm2));
        close(d);

        // A trial started 59 minutes ago reaches the open canvas when it resumes.
        setTryDate(ItemPurchaseUtil.ItemType.Font, "fontpack_dejavu", 59);
        setTryDate(ItemPurchaseUtil.ItemType.Color, "randomcolorpack_warm", 59);
        canvasController.pause().resume();
        // Idling after resume lets the refresh posted on resume run before the panel is reopened.
        shadowOf(getMainLooper()).idle();

        d = openPanel(R.id.font);
        // These are the row views from the first opening; they now show no padlock.
        assertTrue(!padlocked(dejavu.getChildAt(0)) && !padlocked(dejavu.getChildAt(1)));
        dejavu.getChildAt(1).performClick();
        assertEquals("fontpack_dejavu", prefs().getString("font_package", null));
        assertEquals("DejaVu Serif", prefs().getString("font_name", null));
        assertEquals("TypeDrawing/fonts/fontpack_dejavu/DejaVuSerif.ttf", prefs().getString("font_path", null));
        // During an active trial, the purchase popup's try button reads Trying instead of the hour
        // offer.
        assertEquals("Trying", label(tryAndBuy(dejavuRow), R.id.try_item));

        // Tapping the colour button inside the open font popup switches panels without closing it.
        d.findViewById(R.id.color).performClick();
        colourPanel.findViewById(R.id.random_color_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertNotEquals(PADLOCK, centrePixel(warm2));
        warm2.performClick();
        // The tap is now accepted, so the Warm package and its second palette are stored.
        assertEquals("randomcolorpack_warm", prefs().getString("random_color_package", null));
        assertEquals("color2.txt", prefs().getString("random_color_name", null));
        close(d);
        assertTrue(ink(strokeAt(200), 150, 250)[2] > 100);
    }
}
