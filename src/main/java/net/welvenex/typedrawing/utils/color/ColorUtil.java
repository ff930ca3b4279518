/*
 * Holds the color-mode enum and the asset paths, file names and default selections shared by the
 * color classes. The random color package manager uses the default package name to tell built-in
 * packages from purchasable ones.
 */
package net.welvenex.typedrawing.utils.color;

public class ColorUtil {
    public static enum ColorType {
        None(0),
        Preset(1),
        Wheel(2),
        Random(3);

        private int value;
        ColorType(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
        /**
         * Linear search over the codes: 2 gives Wheel, and any unknown code such as 7 gives None.
         */
        public static ColorType getType(int value) {
            for (ColorType type : ColorType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return ColorType.None;
        }
    }

    public static final String ASSETS_COLORS_DIR = "TypeDrawing/colors";

    public static final String COLOR_PACKAGE_PREFIX = "randomcolorpack";
    public static final String COLOR_FILE_NAME_PREFIX = "color";
    public static final String COLOR_PACKAGE_NAME_FILE = "package_name.txt";
    public static final String INDEX_FILE = "index.txt";

    /**
     * Package keys containing this text are loaded as always-owned packages; with the default name
     * it is the fallback selection.
     */
    public static final String DEFAULT_COLOR_PACKAGE = "basic_randomcolor";
    public static final String DEFAULT_COLOR_NAME = "color1.txt";
    public static final int DEFAULT_PRESET_COLOR_ITEM = 4;
    public static final int DEFAULT_BG_PRESET_COLOR_ITEM = 25;
}
