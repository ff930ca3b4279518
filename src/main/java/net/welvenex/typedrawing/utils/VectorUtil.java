/*
 * Converts between screen touch points and vectors measured from a center point with the y axis
 * pointing up, and between such vectors and hue/saturation pairs on a disc. Hue is the angle in
 * degrees and saturation is the distance as a fraction of the disc radius. So a picker can turn a
 * touch into a color and place a color back on screen.
 */
package net.welvenex.typedrawing.utils;

import android.graphics.PointF;

public class VectorUtil {
    /**
     * Keeps the result inside the disc: center (100,100), radius 50 and touch (200,100) give
     * (100,0), length 100, which is clamped to (50,0) on the circle's edge.
     */
    public static Vector2F getVectorFromTouchPoint(Vector2F center, float radius, float x, float y) {
        float remapX = x - center.x;
        // Screen y grows downward, so it is negated to make positive y point up from the center.
        float remapY = -y + center.y;
        Vector2F pickerPosition = new Vector2F(remapX, remapY);

        float length = pickerPosition.length();
        // chk distance
        if (length > radius) {
            // if out of circle, calc a point on circle line.
            pickerPosition = pickerPosition.normalize().scale(radius);
        }

        return pickerPosition;
    }

    public static Vector2F getVectorFromTouchPoint(Vector2F center, float x, float y) {
        float remapX = x - center.x;
        float remapY = -y + center.y;
        return new Vector2F(remapX, remapY);
    }

    /**
     * Inverse of the unclamped touch-to-vector mapping, flipping y back to screen direction.
     */
    public static PointF getTouchPointFromVector(Vector2F center, Vector2F vector2F) {
        float remapX = vector2F.x + center.x;
        float remapY = -vector2F.y + center.y;
        return new PointF(remapX, remapY);
    }

    /**
     * Example: radius 100, hue 90 and saturation 0.5 give the unit vector (0,1) scaled by 50,
     * which is (0,50).
     */
    public static Vector2F getVectorFromHSValue(float radius, float hue, float saturation) {
        // Polar to Cartesian coordinates transform
        double hueAngle   = Math.toRadians(hue);
        double saturationRadius = radius * saturation;

        float length = (float)saturationRadius;
        float x = (float)Math.cos(hueAngle);
        float y = (float)Math.sin(hueAngle);
        return new Vector2F(x, y).scale(length);
    }

    public static float[] getHSValueFromVector(Vector2F vector, float radius) {
        // Cartesian coordinates to Polar transform
        float hue = (float)Math.atan2(vector.y, vector.x);
        // atan2 yields -180..180 degrees, truncated to whole degrees; adding 360 and taking the
        // remainder moves -90 to 270 and leaves 90 at 90.
        int hueAngle = (int)Math.toDegrees(hue);
        // 0 ~ 360 의 각도로 변환
        hueAngle = (hueAngle + 360) % 360;

        float length = (float)Math.sqrt( (vector.x * vector.x) + (vector.y * vector.y) );
        // Not clamped, so a vector beyond the radius gives saturation above 1; a radius of zero
        // gives Infinity or NaN.
        float saturation = length / radius;

        float[] result = {(float)hueAngle, saturation};
        return result;
    }
}
