/*
 * Draws a horizontal brightness slider: a bar filled with the current hue and saturation at full
 * brightness, a gradation bitmap over it, and a lens bitmap centered on lastTouchPoint.x.
 * onSizeChanged makes the lens a square the height of the view and insets the bar by half a lens
 * on each side, so the lens center can reach both ends. setOldColor moves the lens to a brightness
 * and setNewColor only recolors the bar. Touches move the lens within the bar and report its
 * position to the listener as a fraction.
 */
package net.welvenex.typedrawing.settings.color.wheel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.settings.color.HSVColor;

public class BrightnessPickerView extends ImageView {
    /**
     * Pixels the finger must move horizontally before a move is accepted and reported.
     */
    private static final float TOUCH_TOLERANCE = 5;

    /**
     * Lens center. x runs from colorDrawingRect.left to colorDrawingRect.right, and y is half the
     * view height.
     */
    private PointF lastTouchPoint;
    private RectF lensDstRect;
    private Rect  lensSrcRect;

    private Bitmap lensBitmap;
    private Bitmap brightnessImage;
    private Rect   brightnessImageRect;
    private Rect   colorDrawingRect;

    private Paint hsColorPaint;

    public interface BrightnessValueChangedListener {
        /**
         * actionUp is true only for the final report when the finger lifts. percent is the lens
         * position across the bar, 0 at the left end and 1 at the right.
         */
        void onBrightnessValueChanged(boolean actionUp, float percent);
    }

    private HSVColor hsvColor;

    private BrightnessValueChangedListener brightnessValueChangedListener;

    public BrightnessPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        lensDstRect = new RectF();
        lensSrcRect = new Rect();
        lastTouchPoint = new PointF();
        hsvColor    = new HSVColor();

        hsColorPaint = new Paint();
        hsColorPaint.setAlpha(255);

        brightnessImage =  BitmapFactory.decodeResource(getResources(),
                R.drawable.canvas_panel_color_wheel_brightness_gradation);
        brightnessImageRect = new Rect(0,0,brightnessImage.getWidth(),brightnessImage.getHeight());

        lensBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.canvas_panel_wheel_lens);

        lensSrcRect.left  = 0;
        lensSrcRect.top   = 0;
        lensSrcRect.right = lensBitmap.getWidth();
        lensSrcRect.bottom= lensBitmap.getHeight();
    }

    public void setBrightnessValueChangedListener(BrightnessValueChangedListener listener) {
        brightnessValueChangedListener = listener;
    }

    /**
     * Copies the color, so later changes to the caller's object do not move the lens. Before the
     * first size change colorDrawingRect is null, so only the color is stored and onSizeChanged
     * places the lens from it.
     */
    public void setOldColor(HSVColor hsvColor) {
        this.hsvColor = new HSVColor(hsvColor.getHue(), hsvColor.getSaturation(), hsvColor.getBrightness());

        // The bar uses full brightness; the brightness itself is shown by the lens position.
        hsColorPaint.setColor(Color.HSVToColor(new float[] {this.hsvColor.getHue(), this.hsvColor.getSaturation(), 1f}));

        if(brightnessImageRect != null && colorDrawingRect != null) {
            lastTouchPoint = getTouchPointFromBrightness(
                    colorDrawingRect.width(),  lensDstRect.height(),
                    lensDstRect.width() / 2f, this.hsvColor.getBrightness()
            );

            postInvalidate();
        }
    }

    /**
     * Unlike setOldColor, leaves the lens where it is and only recolors the bar.
     */
    public void setNewColor(HSVColor hsvColor) {
        this.hsvColor = new HSVColor(hsvColor.getHue(), hsvColor.getSaturation(), hsvColor.getBrightness());

        hsColorPaint.setColor(Color.HSVToColor(new float[] {this.hsvColor.getHue(), this.hsvColor.getSaturation(), 1f}));
        postInvalidate();
    }

    /**
     * The inverse of the percent reported on touch: x = brightness × width + offset. For example,
     * 0.5 × 440 + 30 = 250. y is the vertical middle.
     */
    public PointF getTouchPointFromBrightness(float width, float height, float startXOffset, float brightness) {
        return new PointF(brightness * width + startXOffset, height / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        lensDstRect.left   = 0;
        lensDstRect.top    = 0;
        // The lens is a square h by h, so its half width is h / 2.
        lensDstRect.right  = h;
        lensDstRect.bottom = h;

        // Example: w 500 and h 60 give a bar from x 30 to 470 (width 440) and from y 6 to 54.
        colorDrawingRect = new Rect(
                (int) (lensDstRect.width()/2f),          (int) (h * 0.1f),
                (int) (w - lensDstRect.width()/2f),      (int) (h * 0.9f));

        lastTouchPoint.y = h * 0.5f;

        lastTouchPoint = getTouchPointFromBrightness(colorDrawingRect.width(),  lensDstRect.height(), lensDstRect.width()/2f, hsvColor.getBrightness());
    }

    @Override
    protected void onDraw(Canvas canvas) {
       canvas.drawRect(colorDrawingRect, hsColorPaint);

       canvas.drawBitmap(brightnessImage, brightnessImageRect, colorDrawingRect, null);

       // Rebuilt around the current x on each draw. Its width stays h because both sides use half
       // the previous width.
       lensDstRect = new RectF(lastTouchPoint.x - lensDstRect.width()/2f, 0,
                               lastTouchPoint.x + (lensDstRect.width()/2f), lensDstRect.height());

       canvas.drawBitmap(lensBitmap, lensSrcRect, lensDstRect, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);

        float x = event.getX();

        // Clamping keeps the lens and the reported percent inside the bar, so percent stays
        // between 0 and 1.
        if(x < colorDrawingRect.left)
            x = colorDrawingRect.left;

        if(x > colorDrawingRect.right)
            x = colorDrawingRect.right;

        switch (action) {
            // Down moves the lens at once but reports nothing; the first report comes with a move.
            case MotionEvent.ACTION_DOWN:
                lastTouchPoint.x = x;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                final float dx = Math.abs(x - lastTouchPoint.x);
                if (dx >= TOUCH_TOLERANCE) {
                    lastTouchPoint.x = x;
                    invalidate();

                    if(brightnessValueChangedListener != null)
                        brightnessValueChangedListener.onBrightnessValueChanged(false, (lastTouchPoint.x - colorDrawingRect.left) / colorDrawingRect.width());
                }
                break;
            case MotionEvent.ACTION_UP:

                // Up does not move the lens. It reports the last accepted position with actionUp
                // true. Percent is (x - left) / width, e.g. (250 - 30) / 440 = 0.5.
                if(brightnessValueChangedListener != null)
                    brightnessValueChangedListener.onBrightnessValueChanged(true, (lastTouchPoint.x - colorDrawingRect.left) / colorDrawingRect.width());

                break;
        }

        // Consumes every event, so the moves and the up that follow a down are delivered here.
        return true;
    }
}
