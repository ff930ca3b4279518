/*
 * Abstract base for settings panels, which subclasses implement to react to visibility changes and
 * to a newly opened item.
 */
package net.welvenex.typedrawing.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import net.welvenex.typedrawing.utils.ItemPackage;

public abstract class SettingsBaseRelativeLayout extends RelativeLayout {
    public SettingsBaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void doSomethingWhenViewStateChanged(int visibility);
    public abstract void setNewItemOpened(ItemPackage itemPackage);
}
