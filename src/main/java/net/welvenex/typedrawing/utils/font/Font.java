/*
 * Carries one font's package code, asset path, display name, usability flag and type, with
 * Lombok-generated accessors.
 */
package net.welvenex.typedrawing.utils.font;

import lombok.Data;
import lombok.ToString;

@ToString
@Data
public class Font {
    private String packageName;
    private String fontPath;
    private String fontName;
    private boolean valid;
    /**
     * Stays Mono unless the loader marks a random package's fonts.
     */
    private FontUtil.FontType fontType = FontUtil.FontType.Mono;

    public Font() {

    }

    public Font(String packageName, String fontName, String fontPath) {
        this.packageName = packageName;
        this.fontPath = fontPath;
        this.fontName = fontName;
        this.valid = false;
    }
}
