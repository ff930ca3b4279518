/*
 * Data holder for one color file's parsed HSV list, with its package key and file name. The valid
 * flag is set by the package manager from the package's purchase state.
 */
package net.welvenex.typedrawing.utils.color;

import java.util.ArrayList;

import lombok.Data;
import net.welvenex.typedrawing.settings.color.HSVColor;

@Data public class RandomColor {
    private String packageName;
    private String colorName;
    private ArrayList<HSVColor> colors;
    private boolean valid;

    public RandomColor(String packageName, String colorName,
                       ArrayList<HSVColor> colors) {
        this.packageName = packageName;
        this.colorName = colorName;
        this.colors = colors;
    }
}
