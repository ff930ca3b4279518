/*
 * Preset grid for the background colour, tied to the shared DrawingWorkItem. Tapping a tile stores
 * its index and colour and saves the work, and each size change re-marks the tile whose index
 * matches the stored one.
 */
package net.welvenex.typedrawing.settings.color.bgcolor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.db.DrawingWorkItem;
import net.welvenex.typedrawing.settings.color.ReadOnlyHSVColor;
import net.welvenex.typedrawing.settings.color.SettingColorPreset;
import net.welvenex.typedrawing.settings.color.preset.PresetColorItemView;

public class SettingBGColorPreset extends SettingColorPreset {
    private DrawingWorkItem workItem;

    public SettingBGColorPreset(Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * No extra setup is needed; the base constructor calls this before the grid exists.
     */
    @Override
    protected void init() {

    }

    @Override
    protected void setLastItemSelected() {
        // workItem must already be set when this runs; the loop stops at the first matching tile.
        int childViewCount = this.getChildCount();
        for (int i = 0; i < childViewCount; i++) {
            View view = this.getChildAt(i);
            if (view instanceof PresetColorItemView) {
                PresetColorItemView itemView = (PresetColorItemView) view;
                if (this.workItem.getPresetColorItem() == itemView.getPresetItem()) {
                    itemView.setSelected(true);
                    return;
                }
            }
        }
    }

    @Override
    protected void saveColor(PresetColorItemView selPresetColorItem) {
        ReadOnlyHSVColor selectedColor = selPresetColorItem.getColor();
        this.workItem.setPresetColorItem(selPresetColorItem.getPresetItem());
        this.workItem.setBgColor(selectedColor);
        DBManager.getInstance(this.getContext()).updateDrawingWork(workItem);
        // Marks the tapped tile after the base onClick has cleared the others.
        selPresetColorItem.setSelected(true);
    }

    public void setWorkItem(DrawingWorkItem workItem) {
        this.workItem = workItem;
        this.postInvalidate();
    }
}
