/*
 * Grows a rectangle to cover every point passed to setNewPoint, clamped to 0 and to the limits
 * from setMaxSize, and returns it as an android.graphics.Rect.
 */
package net.welvenex.typedrawing.drawing;

import android.graphics.Point;
import android.graphics.Rect;

public class DrawingBoundingRect {

    private static final String TAG = DrawingBoundingRect.class.getSimpleName();

    /**
     * Starting left and top at Integer.MAX_VALUE lets the first point set them. Before any point
     * is added, getBoundingRect returns the inverted rect (MAX_VALUE, MAX_VALUE, 0, 0).
     */
    int left = Integer.MAX_VALUE;
    int top = Integer.MAX_VALUE;
    int right = 0;
    int bottom = 0;

    int maxRight;
    int maxBottom;


    /**
     * Call this before adding points: with the default limit of 0, every right and bottom value
     * clamps to 0.
     */
    public void setMaxSize(int w, int h){
        maxRight = w;
        maxBottom = h;
    }
    public void reset() {
        left = Integer.MAX_VALUE;
        top = Integer.MAX_VALUE;
        right = 0;
        bottom = 0;
    }

    public void setNewPoint(Point newPoint){
        if(newPoint.x < left){
            left = newPoint.x;
        }
        if(left < 0){
            left = 0;
        }

        if(newPoint.x > right){
            right = newPoint.x;
        }
        if(right > maxRight){
            right = maxRight;
        }

        if(newPoint.y < top){
            top = newPoint.y;
        }
        if(top < 0){
            top = 0;
        }

        if(newPoint.y > bottom){
            bottom = newPoint.y;
        }
        if(bottom > maxBottom){
            bottom = maxBottom;
        }
    }

    public Rect getBoundingRect(){
        return new Rect(left, top, right, bottom);
    }
}
