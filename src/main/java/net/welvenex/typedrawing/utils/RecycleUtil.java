package net.welvenex.typedrawing.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Lets go of the drawables of a view tree, so their bitmaps can be collected once the screen is
 * destroyed. The bitmaps are not recycled here: a drawable loaded from resources shares its bitmap
 * with every other drawable of the same resource.
 */
public class RecycleUtil {

    public static void recursiveRecycle(View root) {
        if (root == null) {
            return;
        }

        root.setBackgroundDrawable(null);

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                recursiveRecycle(group.getChildAt(i));
            }
        }

        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }
    }
}
