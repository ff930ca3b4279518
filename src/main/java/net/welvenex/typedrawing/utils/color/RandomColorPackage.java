/*
 * Purchasable item package of type Color that owns the random color sets loaded from its asset
 * files. The purchase flags go to the superclass. The color list stays null until the package
 * manager sets it, and the manager only does so when at least one set was loaded.
 */
package net.welvenex.typedrawing.utils.color;

import java.util.ArrayList;

import net.welvenex.typedrawing.utils.ItemPackage;
import net.welvenex.typedrawing.utils.ItemPurchaseUtil;

public class RandomColorPackage extends ItemPackage {
    private ArrayList<RandomColor> randomColors;

    public RandomColorPackage(String itemCode,
                              boolean purchaseProBundle, boolean purchase, boolean enableTry, long tryDate) {
        super(ItemPurchaseUtil.ItemType.Color, itemCode, purchaseProBundle, purchase, enableTry, tryDate);
    }

    public ArrayList<RandomColor> getRandomColors() {
        return randomColors;
    }

    public void setRandomColors(ArrayList<RandomColor> randomColors) {
        this.randomColors = randomColors;
    }
}
