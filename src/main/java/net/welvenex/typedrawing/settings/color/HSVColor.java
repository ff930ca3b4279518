/*
 * Mutable hue, saturation and brightness triple with Lombok-generated getters, setters, equals and
 * hashCode.
 */
package net.welvenex.typedrawing.settings.color;

import lombok.Data;

@Data
public class HSVColor {
    private float hue, saturation, brightness;

    public HSVColor() {
        // Zero saturation at full brightness is white in HSV.
        this(0f, 0f, 1f);
    }

    public HSVColor(HSVColor color) {
        this(color.hue, color.saturation, color.brightness);
    }

    public HSVColor(float hue, float saturation, float brightness) {
        this.hue = hue;
        this.saturation = saturation;
        this.brightness = brightness;
    }
}
