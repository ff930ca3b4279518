/*
 * Holds the settings for one piece of drawing text: the string, size mode, size, spacing, color
 * mode with its HSV colors, and a font type with the typefaces loaded for it. Lombok's @Data
 * supplies the accessors, equals, hashCode and toString, while setFontType and setColors are
 * written out so the typeface list is reset and the color list is copied.
 */
package net.welvenex.typedrawing.utils.text;

import android.graphics.Typeface;

import java.util.ArrayList;

import lombok.Data;
import net.welvenex.typedrawing.settings.color.HSVColor;
import net.welvenex.typedrawing.utils.color.ColorUtil;
import net.welvenex.typedrawing.utils.font.FontUtil;

@Data
public class DrawingTextInfo {
    private String text;
    private ArrayList<Typeface> typefaceArrayList;
    private TextUtil.TextSizeType sizeType;
    private float size;
    private int spacing;
    private ColorUtil.ColorType colorType;
    private ArrayList<HSVColor> colors;
    private FontUtil.FontType fontType;

    /**
     * The defaults leave fontType null and both lists empty until a font type and colors are set.
     */
    public DrawingTextInfo() {
        this(TextUtil.DEFAULT_DRAWING_TEXT,
             TextUtil.TextSizeType.Fixed,
             TextUtil.TEXT_DEFAULT_SIZE,
             0,
             ColorUtil.ColorType.Preset,
             new ArrayList<HSVColor>());
    }

    public DrawingTextInfo(String text,
                           TextUtil.TextSizeType sizeType,
                           float size,
                           int spacing,
                           ColorUtil.ColorType colorType,
                           ArrayList<HSVColor> colors) {
        typefaceArrayList = new ArrayList<>();
        this.colors = new ArrayList<>();
        this.text = text;
        this.sizeType = sizeType;
        this.size = size;
        this.spacing = spacing;
        this.colorType = colorType;
        // The caller's list is copied into this object's own list, so later changes to the
        // caller's list do not reach it.
        this.colors.clear();
        this.colors.addAll(colors);
    }

    public void addTypeface(Typeface typeface) {
        typefaceArrayList.add(typeface);
    }

    public void setFontType(FontUtil.FontType fontType) {
        this.fontType=fontType;
        // Switching font type drops every typeface added so far, so addTypeface calls for the new
        // font have to come after this call.
        typefaceArrayList.clear();
    }

    public void setColors(ArrayList<HSVColor> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }
}
