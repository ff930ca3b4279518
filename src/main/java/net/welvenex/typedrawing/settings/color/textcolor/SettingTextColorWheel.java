/*
 * Supplies getLastColor and saveColor for the SettingColorWheel base, keeping the text color as
 * three float preferences: color_hue, color_saturation and color_brightness.
 */
package net.welvenex.typedrawing.settings.color.textcolor;

import android.content.Context;
import android.util.AttributeSet;

import net.welvenex.typedrawing.db.PreferenceManager;
import net.welvenex.typedrawing.settings.color.HSVColor;
import net.welvenex.typedrawing.settings.color.SettingColorWheel;

public class SettingTextColorWheel extends SettingColorWheel {

    private final static String TAG = SettingTextColorWheel.class.getSimpleName();

    public SettingTextColorWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HSVColor getLastColor() {
        HSVColor hsvColor = new HSVColor();

        // In the layout editor isInEditMode is true, so preferences are not read and a default
        // HSVColor is returned.
        if(!isInEditMode()) {
            float hue = PreferenceManager.getFloatPref(getContext(), "color_hue");
            float saturation = PreferenceManager.getFloatPref(getContext(), "color_saturation");
            float brightness = PreferenceManager.getFloatPref(getContext(), "color_brightness");

            hsvColor = new HSVColor(hue, saturation, brightness);
        }

        return hsvColor;
    }

    @Override
    protected void saveColor(HSVColor hsvColor) {
        PreferenceManager.setFloatPref(getContext(), "color_hue", hsvColor.getHue());
        PreferenceManager.setFloatPref(getContext(), "color_saturation", hsvColor.getSaturation());
        PreferenceManager.setFloatPref(getContext(), "color_brightness", hsvColor.getBrightness());
    }
}
