package net.welvenex.typedrawing.settings.color;

import lombok.Getter;

/**
 * An HSV color fixed at construction: it has getters but no setters. To change a color, build a
 * new one, or copy the components into an HSVColor.
 */
@Getter
public class ReadOnlyHSVColor {
    private final float hue, saturation, brightness;

    public ReadOnlyHSVColor(float hue, float saturation, float brightness) {
        this.hue = hue;
        this.saturation = saturation;
        this.brightness = brightness;
    }
}
