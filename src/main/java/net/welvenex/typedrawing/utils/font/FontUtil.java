/*
 * Central constants for font asset locations, package markers and defaults, plus thin wrappers
 * over Typeface creation and an enum of Mono and Random types stored as ints.
 */
package net.welvenex.typedrawing.utils.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontUtil {
    public static final String ASSETS_FONTS_DIR = "TypeDrawing/fonts";
    public static final String APP_FONT_ASSETS_PATH = "TypeDrawing/app_font";
    public static final String APP_FONT_DEFAULT_BOLD = FontUtil.APP_FONT_ASSETS_PATH + "/Avenir Next_Bold.ttf";
    public static final String APP_FONT_DEFAULT_REGULAR = FontUtil.APP_FONT_ASSETS_PATH + "/Avenir Next_Regular.ttf";
    /**
     * Also serves as a substring marker when classifying package codes and as the fallback package
     * preference.
     */
    public static final String DEFAULT_FONT_PACKAGE = "basic_font";
    public static final String INDEX_FILE = "index.txt";
    public static final String RANDOM_FONT_PACKAGE = "random_font";
    /**
     * Resolves to TypeDrawing/fonts/basic_font/NotoSans-Bold.ttf, the path written back when the
     * font preference is reset.
     */
    public static final String DEFAULT_FONT_FILE_PATH = ASSETS_FONTS_DIR + "/" + DEFAULT_FONT_PACKAGE + "/NotoSans-Bold.ttf";
    public static final String DEFAULT_FONT_NAME = "Noto Sans Bold";
    public static final String FONT_PACKAGE_NAME_FILE = "package_name.txt";
    public static final String FONT_NAMES_FILE = "font_name.txt";
    public static final String FONT_PACKAGE_PREFIX = "fontpack";

    /**
     * The path is relative to the assets root, like the constants above; createFromFile instead
     * needs a filesystem path.
     */
    public static Typeface getTypefaceFromAssets(AssetManager assetManager, String fontPath) {
        return Typeface.createFromAsset(assetManager, fontPath);
    }

    public static Typeface getTypefaceFromFile(String fontPath) {
        return Typeface.createFromFile(fontPath);
    }

    public enum FontType {
        Mono(0), Random(1);
        private int value;

        private FontType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over values; any unknown value, such as 5, falls back to Mono rather than
         * failing.
         */
        public static FontType getType(int value) {
            for (FontType type : FontType.values()) {
                if (type.getValue() == value)
                    return type;
            }
            return Mono;
        }
    }
}
