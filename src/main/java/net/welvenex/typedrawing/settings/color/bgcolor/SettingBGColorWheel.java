/*
 * Colour wheel for the background colour: it starts from the work item's stored bgColor and, on
 * each save, writes the picked colour back and updates the work in the database.
 */
package net.welvenex.typedrawing.settings.color.bgcolor;

import android.content.Context;
import android.util.AttributeSet;

import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.db.DrawingWorkItem;
import net.welvenex.typedrawing.settings.color.HSVColor;
import net.welvenex.typedrawing.settings.color.ReadOnlyHSVColor;
import net.welvenex.typedrawing.settings.color.SettingColorWheel;

public class SettingBGColorWheel extends SettingColorWheel {
    private static final String TAG = SettingBGColorWheel.class.getSimpleName();
    private DrawingWorkItem workItem;

    public SettingBGColorWheel(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected HSVColor getLastColor() {
        ReadOnlyHSVColor ohsvColor = this.workItem.getBgColor();
        // Builds a new HSVColor so the wheel edits its own object, not the stored value.
        return new HSVColor(ohsvColor.getHue(), ohsvColor.getSaturation(), ohsvColor.getBrightness());
    }

    @Override
    protected void saveColor(HSVColor newColor) {
        // Wraps the shared working colour's current components in a new ReadOnlyHSVColor, so later
        // drags do not alter what was stored.
        this.workItem.setBgColor(new ReadOnlyHSVColor(newColor.getHue(),
                newColor.getSaturation(), newColor.getBrightness()));
        DBManager.getInstance(this.getContext()).updateDrawingWork(this.workItem);
    }

    public void setWorkItem(DrawingWorkItem workItem) {
        this.workItem = workItem;
        this.postInvalidate();
    }
}
