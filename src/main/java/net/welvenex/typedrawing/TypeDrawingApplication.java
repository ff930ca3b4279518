/*
 * Sets up process-wide state when the application starts: the native library "TypeDrawing" loads
 * when the class initializes, and onCreate stores screen density, pixel size, the app data path
 * and the DCIM/TypeDrawing gallery path in static fields read through static getters. It then
 * makes sure the local database has an inventory row for every color and font asset package and
 * for two fixed items. It also writes a default for each known preference that has no value yet.
 * Only missing rows and values that read as unset are written, so running this on every launch
 * just fills gaps.
 */
package net.welvenex.typedrawing;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Set;

import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.db.PreferenceManager;
import net.welvenex.typedrawing.db.PresetColorList;
import net.welvenex.typedrawing.settings.color.ReadOnlyHSVColor;
import net.welvenex.typedrawing.utils.ItemPackage;
import net.welvenex.typedrawing.utils.ItemPurchaseUtil;
import net.welvenex.typedrawing.utils.assets.AssetsDirectoryStructure;
import net.welvenex.typedrawing.utils.assets.AssetsMergerXmlLoader;
import net.welvenex.typedrawing.utils.color.ColorUtil;
import net.welvenex.typedrawing.utils.text.TextUtil;

public class TypeDrawingApplication extends Application {
    private static final String TAG = TypeDrawingApplication.class.getSimpleName();
    private static String applicationDataDir = null;
    private static String galleryDir = null;
    private static float density;
    private static int widthPixels;
    private static int heightPixels;

    static {
        // Runs once when the class is first loaded; if the native library cannot be found, class
        // initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("TypeDrawing");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The screen metrics are read once here and kept in statics; nothing in this class
        // refreshes them later.
        density = getResources().getDisplayMetrics().density;
        widthPixels = getResources().getDisplayMetrics().widthPixels;
        heightPixels = getResources().getDisplayMetrics().heightPixels;

        Log.d(TAG, "getExternalStorageState() = " + Environment.getExternalStorageState());
        applicationDataDir = this.getApplicationInfo().dataDir;
        // The gallery path is built even when storage is not mounted, but the directory is created
        // only when it is mounted, and mkdir creates only the last level of the path.
        galleryDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath() + "/TypeDrawing";
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File dcim = new File(galleryDir);
            if (!dcim.exists()) {
                dcim.mkdir();
            }
        }

        // The asset loader is requested before inventory seeding, which reads the color and font
        // package maps from it.
        AssetsMergerXmlLoader.getInstance(this);
        createInventoryInLocalDB();

        initPreference();
    }

    private void initPreference() {
        // An int lookup returning -1 counts as unset, so any other stored value, including 0, is
        // never overwritten.
        int pref = PreferenceManager.getIntPref(this, "text_size_type");
        if (-1 == pref) {
            PreferenceManager.setIntPref(this, "text_size_type", TextUtil.TextSizeType.BySpeed.getValue());
        }

        if (-1 == PreferenceManager.getIntPref(this, "text_size")) {
            PreferenceManager.setIntPref(this, "text_size", TextUtil.TEXT_DEFAULT_SIZE);
        }

        if (-1 == PreferenceManager.getIntPref(this, "text_spacing")) {
            PreferenceManager.setIntPref(this, "text_spacing", 0);
        }

        if (-1 == PreferenceManager.getIntPref(this, "color_type")) {
            PreferenceManager.setIntPref(this, "color_type", ColorUtil.ColorType.Preset.getValue());
        }

        if (-1 == PreferenceManager.getIntPref(this, "preset_color_item")) {
            PreferenceManager.setIntPref(this, "preset_color_item", 4);
        }
        // The HSV defaults come from preset entry 4, matching the default preset index, and not
        // from whatever preset_color_item currently holds.
        ReadOnlyHSVColor presetColor = PresetColorList.PRESET_COLORS.get(4);

        // A float preference counts as unset only when it is negative, so a stored hue of 0 is
        // kept.
        if (PreferenceManager.getFloatPref(this, "color_hue") < 0) {
            PreferenceManager.setFloatPref(this, "color_hue", presetColor.getHue());
        }
        if (PreferenceManager.getFloatPref(this, "color_saturation") < 0) {
            PreferenceManager.setFloatPref(this, "color_saturation", presetColor.getSaturation());
        }
        if (PreferenceManager.getFloatPref(this, "color_brightness") < 0) {
            PreferenceManager.setFloatPref(this, "color_brightness", presetColor.getBrightness());
        }

        // String preferences are filled only when the lookup returns null.
        if (null == PreferenceManager.getStringPref(this, "random_color_package")) {
            PreferenceManager.setStringPref(this, "random_color_package", "basic_randomcolor");
        }

        if (null == PreferenceManager.getStringPref(this, "random_color_name")) {
            PreferenceManager.setStringPref(this, "random_color_name", "color1.txt");
        }

        if (null == PreferenceManager.getStringPref(this, "font_package")) {
            PreferenceManager.setStringPref(this, "font_package", "basic_font");
        }

        if (null == PreferenceManager.getStringPref(this, "font_name")) {
            PreferenceManager.setStringPref(this, "font_name", "Noto Sans Bold");
        }

        if (null == PreferenceManager.getStringPref(this, "font_path")) {
            PreferenceManager.setStringPref(this, "font_path", "TypeDrawing/fonts/basic_font/NotoSans-Bold.ttf");
        }
    }

    /**
     * Adds a row only for names with no existing entry, so existing rows are left unchanged; each
     * new row gets its item type, three false flags and 0.
     */
    private void createInventoryInLocalDB() {
        AssetsDirectoryStructure colors = AssetsMergerXmlLoader.getInstance(this).getColorsDirectoryStructure();
        // Each key of the color package map is used as an inventory name; a key set holds no
        // duplicates, so each name is checked once.
        Set<String> itemSet = colors.getPackageMap().keySet();
        for (String item : itemSet) {
            ItemPackage ip = DBManager.getInstance(this).getInventoryItem(item);
            if (null == ip) {
                ItemPackage newIp = new ItemPackage(ItemPurchaseUtil.ItemType.Color, item, false, false, false, 0);
                DBManager.getInstance(this).updateInventoryItem(newIp);
            }
        }

        AssetsDirectoryStructure fonts = AssetsMergerXmlLoader.getInstance(this).getFontsDirectoryStructure();
        itemSet = fonts.getPackageMap().keySet();
        for (String item : itemSet) {
            ItemPackage ip = DBManager.getInstance(this).getInventoryItem(item);
            if (null == ip) {
                ItemPackage newIp = new ItemPackage(ItemPurchaseUtil.ItemType.Font, item, false, false, false, 0);
                DBManager.getInstance(this).updateInventoryItem(newIp);
            }
        }

        // The two fixed items are seeded the same way as the packages, regardless of what the
        // asset packages contain.
        ItemPackage ip = DBManager.getInstance(this).getInventoryItem("pro_bundle");
        if (null == ip) {
            ItemPackage newIp = new ItemPackage(ItemPurchaseUtil.ItemType.ProBundle, "pro_bundle",
                    false, false, false, 0);
            DBManager.getInstance(this).updateInventoryItem(newIp);
        }

        ip = DBManager.getInstance(this).getInventoryItem("remove_advertisement");
        if (null == ip) {
            ItemPackage newIp = new ItemPackage(ItemPurchaseUtil.ItemType.RemoveAd, "remove_advertisement",
                    false, false, false, 0);
            DBManager.getInstance(this).updateInventoryItem(newIp);
        }
    }

    /**
     * These getters return null, or 0 for the numeric ones, until onCreate has run.
     */
    public static String getApplicationDataDir() {
        return applicationDataDir;
    }

    public static String getGalleryDir() {
        return galleryDir;
    }

    public static float getDensity() {
        return density;
    }

    public static int getWidthPixels() {
        return widthPixels;
    }

    public static int getHeightPixels() {
        return heightPixels;
    }
}
