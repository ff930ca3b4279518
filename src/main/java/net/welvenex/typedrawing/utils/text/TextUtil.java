/*
 * Collects the drawing-text constants and the size-mode enum, whose values map to and from stored
 * ints. The constants cover the default string, the size and spacing limits, the size limits for
 * the speed-based mode and the archive size.
 */
package net.welvenex.typedrawing.utils.text;

public class TextUtil {


    public static final String DEFAULT_DRAWING_TEXT = "TypeDrawing";

    public static final int TEXT_DEFAULT_SIZE = 20;
    public static final int TEXT_MIN_SIZE = 5;
    public static final int TEXT_MAX_SIZE = 50;
    public static final int TEXT_MIN_SPACING = -300;
    public static final int TEXT_MAX_SPACING = 300;

    public static final int TEXT_BY_SPEED_MIN_SIZE = 8;
    public static final int TEXT_BY_SPEED_MAX_SIZE = 80;

    public static final int MAX_ARCHIVE_SIZE = 30;

    public enum TextSizeType {
        None(0), Fixed(1), BySpeed(2);
        private int value = 0;

        private TextSizeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Reverses getValue: 1 gives Fixed and 2 gives BySpeed, while 0 and any unknown number
         * such as 7 give None.
         */
        public static TextSizeType getSizeType(int sizeType) {
            switch (sizeType) {
                case 0:
                    return None;
                case 1:
                    return Fixed;
                case 2:
                    return BySpeed;
                default:
                    break;
            }
            return None;
        }
    }

}
