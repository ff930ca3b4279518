package net.welvenex.typedrawing.utils.font;

import java.util.ArrayList;

import net.welvenex.typedrawing.utils.ItemPackage;
import net.welvenex.typedrawing.utils.ItemPurchaseUtil;

/**
 * The font list stays null until setFonts is called. The manager only calls it when at least one
 * font was read from the package's font_name.txt.
 */
public class FontPackage extends ItemPackage {
    private ArrayList<Font> fonts;

    public FontPackage(String itemCode,
                       boolean purchaseProBundle, boolean purchase, boolean enableTry, long tryDate) {
        // Item type is always Font for this class.
        super(ItemPurchaseUtil.ItemType.Font, itemCode, purchaseProBundle, purchase, enableTry, tryDate);
    }

    public ArrayList<Font> getFonts() {
        return fonts;
    }

    public void setFonts(ArrayList<Font> fonts) {
        this.fonts = fonts;
    }
}
