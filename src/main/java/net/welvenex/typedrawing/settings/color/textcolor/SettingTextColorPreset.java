/*
 * Specialises the inherited preset colour grid for text colour, using the same preference keys as
 * SettingTextColor. init loads the saved preset index and HSV into the inherited presetColorItem
 * and oldColor fields. setLastItemSelected marks the child matching that index. saveColor stores a
 * chosen item's index and colour.
 */
package net.welvenex.typedrawing.settings.color.textcolor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.welvenex.typedrawing.db.PreferenceManager;
import net.welvenex.typedrawing.settings.color.ReadOnlyHSVColor;
import net.welvenex.typedrawing.settings.color.SettingColorPreset;
import net.welvenex.typedrawing.settings.color.preset.PresetColorItemView;

public class SettingTextColorPreset extends SettingColorPreset {

    public SettingTextColorPreset(Context c, AttributeSet as) {
        super(c, as);
    }

    @Override
    protected void init() {
        if (!isInEditMode()) {
            presetColorItem = PreferenceManager.getIntPref(getContext(), "preset_color_item");
            float hue = PreferenceManager.getFloatPref(getContext(), "color_hue");
            float sat = PreferenceManager.getFloatPref(getContext(), "color_saturation");
            float bri = PreferenceManager.getFloatPref(getContext(), "color_brightness");
            // oldColor is updated in place rather than replaced.
            oldColor.setHue(hue);
            oldColor.setSaturation(sat);
            oldColor.setBrightness(bri);
        }

    }

    @Override
    protected void setLastItemSelected() {
        int count = getChildCount();
        // Children that are not PresetColorItemView are skipped, and the loop stops at the first
        // item whose index matches. If none match, nothing is selected, and no other item is
        // deselected here.
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof PresetColorItemView) {
                PresetColorItemView itemView = (PresetColorItemView) v;
                if (presetColorItem == itemView.getPresetItem()) {
                    itemView.setSelected(true);
                    break;
                }
            }
        }
    }

    @Override
    protected void saveColor(PresetColorItemView v) {
        ReadOnlyHSVColor color = v.getColor();
        // The same keys are read by SettingTextColor's preset case. color_type is not written
        // here, and other items are not deselected.
        PreferenceManager.setIntPref(getContext(), "preset_color_item", v.getPresetItem());
        PreferenceManager.setFloatPref(getContext(), "color_hue", color.getHue());
        PreferenceManager.setFloatPref(getContext(), "color_saturation", color.getSaturation());
        PreferenceManager.setFloatPref(getContext(), "color_brightness", color.getBrightness());
        v.setSelected(true);
    }
}
