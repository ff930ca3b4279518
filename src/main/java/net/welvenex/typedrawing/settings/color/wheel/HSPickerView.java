/*
 * Draws a hue/saturation color wheel with a black overlay and a lens marker, and turns touches on
 * it into hue and saturation values for a listener. onSizeChanged fits a square drawing area
 * inside the view and places the lens from the held color. onDraw paints the background, the
 * wheel, the overlay (its alpha follows brightness) and then the lens. Each handled touch goes
 * through VectorUtil: first to a vector from the center, then to hue/saturation for the listener,
 * then back to a lens position. setOldColor replaces the held color and, once laid out, moves the
 * lens; setNewColor changes the color and overlay only.
 */
package net.welvenex.typedrawing.settings.color.wheel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.TypeDrawingApplication;
import net.welvenex.typedrawing.settings.color.HSVColor;
import net.welvenex.typedrawing.utils.Vector2F;
import net.welvenex.typedrawing.utils.VectorUtil;

public class HSPickerView extends ImageView {

    private static final String TAG = HSPickerView.class.getSimpleName();

    /**
     * Serves two purposes: it is the minimum finger travel in pixels for a move to count, and it
     * is the fixed outline stroke width on low-density screens.
     */
    private static final float TOUCH_TOLERANCE = 6f;
    /**
     * Scaled by density for the stroke width, but used unscaled as the margin that pads
     * outlineDstRect around drawingRect.
     */
    private static final float OUTLINE_THICKNESS = 3f;

    private Bitmap hsImageBitmap;
    private Bitmap brightnessImageBitmap;
    private Bitmap lensBitmap;
    /**
     * Lens center in view coordinates; onDraw draws the lens here and ACTION_MOVE measures finger
     * travel from it.
     */
    private PointF lastTouchPoint = new PointF();
    private HSValueChangedListener hsValueChangedListener;

    /**
     * Covers the whole wheel bitmap and is also used as the source rectangle for the black overlay
     * bitmap.
     */
    private Rect hsBitmapRect;

    private RectF drawingRect;
    private RectF outlineDstRect;

    private Paint outlinePaint;
    private Paint brightnessPaint = new Paint();
    private HSVColor hsvColor = new HSVColor();

    /**
     * View center, set in onSizeChanged; every touch vector and lens position is measured from it.
     */
    private Vector2F center = new Vector2F();

    public HSPickerView(Context context, AttributeSet attrs) {

        super(context, attrs);

        hsImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.canvas_panel_color_wheel_circle_color);

        brightnessImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.canvas_panel_color_wheel_circle_black);

        lensBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.canvas_panel_wheel_lens);

        hsBitmapRect = new Rect(0, 0, hsImageBitmap.getWidth(), hsImageBitmap.getHeight());

        brightnessPaint.setAlpha(0);
        brightnessPaint.setAntiAlias(true);

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(0xFFF2F0EB);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // For example, density 1.5 gives a 6px stroke, density 2 gives 3*2=6px and density 3 gives
        // 9px.
        if (TypeDrawingApplication.getDensity() <= 1.5f) {
            outlinePaint.setStrokeWidth(TOUCH_TOLERANCE);
        } else {
            outlinePaint.setStrokeWidth(OUTLINE_THICKNESS * TypeDrawingApplication.getDensity());
        }
    }

    public void setHSValueChangedListener(HSValueChangedListener listener) {
        hsValueChangedListener = listener;
    }

    public void setOldColor(HSVColor hsv) {
        // Copies the values into a new object, because setNewColor later writes into hsvColor and
        // must not change the caller's object.
        hsvColor = new HSVColor(hsv.getHue(), hsv.getSaturation(), hsv.getBrightness());

        // The overlay alpha is (1 - brightness) * 255: brightness 1 gives 0 (no darkening), 0.5
        // gives 127 (127.5 truncated) and 0 gives 255.
        brightnessPaint.setAlpha((int) ((1.0f - hsv.getBrightness()) * 255.0f));

        // Before the first layout drawingRect is null; in that case onSizeChanged positions the
        // lens later from hsvColor.
        if (drawingRect != null) {

            Vector2F vector2F = VectorUtil.getVectorFromHSValue(drawingRect.width() / 2.0f, hsv.getHue(), hsv.getSaturation());

            lastTouchPoint = VectorUtil.getTouchPointFromVector(center, vector2F);
        }

        postInvalidate();
    }

    /**
     * Updates the color and overlay darkness but leaves lastTouchPoint, so the lens does not move.
     */
    public void setNewColor(HSVColor hsv) {

        hsvColor.setHue(hsv.getHue());
        hsvColor.setSaturation(hsv.getSaturation());
        hsvColor.setBrightness(hsv.getBrightness());

        brightnessPaint.setAlpha((int) ((1.0f - hsv.getBrightness()) * 255.0f));

        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The square side is the smaller dimension, and each edge is pulled in by half the lens
        // size so the lens can sit on the rim. For w=1080, h=800 and a 60x60 lens:
        // left=140+30=170, top=0+30=30, right=940-30=910, bottom=800-30=770.
        int size = 0;

        if (w > h) {
            size = h;
        } else {
            size = w;
        }

        drawingRect = new RectF((w - size) / 2 + (lensBitmap.getWidth() / 2),
                (h - size) / 2 + (lensBitmap.getHeight() / 2),
                (w + size) / 2 - (lensBitmap.getWidth() / 2),
                (h + size) / 2 - (lensBitmap.getHeight() / 2));

        center.x = (float) w / 2.0f;
        center.y = (float) h / 2.0f;

        // The wheel radius is half the drawing width, the same radius every touch conversion uses.
        Vector2F vector2F = VectorUtil.getVectorFromHSValue(drawingRect.width() / 2.0f, hsvColor.getHue(), hsvColor.getSaturation());

        lastTouchPoint = VectorUtil.getTouchPointFromVector(center, vector2F);

        outlineDstRect = new RectF(drawingRect.left - OUTLINE_THICKNESS,
                drawingRect.top - OUTLINE_THICKNESS,
                drawingRect.right + OUTLINE_THICKNESS,
                drawingRect.bottom + OUTLINE_THICKNESS);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawColor(getResources().getColor(R.color.app_default_bg_color));

        canvas.drawBitmap(hsImageBitmap, hsBitmapRect, drawingRect, null);

        canvas.drawBitmap(brightnessImageBitmap, hsBitmapRect, drawingRect, brightnessPaint);

        // Offset by half the lens size so the lens bitmap is centered on lastTouchPoint.
        canvas.drawBitmap(lensBitmap, lastTouchPoint.x - (lensBitmap.getWidth() / 2), lastTouchPoint.y - (lensBitmap.getHeight() / 2), null);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        Vector2F vector2F;
        PointF touchPoint;

		final int action = MotionEventCompat.getActionMasked(event);

        float x = event.getX();
        float y = event.getY();
		
        switch (action) {
            case (MotionEvent.ACTION_DOWN):
                // drawingRect and the listener must both exist before touches arrive, because
                // every handled branch uses them.
                vector2F = VectorUtil.getVectorFromTouchPoint(center, drawingRect.width() / 2.0f, x, y);

                float[] hsValues = VectorUtil.getHSValueFromVector(vector2F, drawingRect.width() / 2.0f);

                hsValueChangedListener.onHSValueChanged(false, hsValues[0], hsValues[1]);

                // The lens is placed from the vector VectorUtil produced, not from the raw x and
                // y.
                touchPoint = VectorUtil.getTouchPointFromVector(center, vector2F);
                lastTouchPoint.x = touchPoint.x;
                lastTouchPoint.y = touchPoint.y;

                invalidate();
                break;

            case (MotionEvent.ACTION_MOVE):

                // Travel is measured from the lens position. With the lens at (100,100), a touch
                // at (104,105) is ignored, while one at (107,100) gives dx=7 and is handled.
                float dx = Math.abs(x - lastTouchPoint.x);
                float dy = Math.abs(y - lastTouchPoint.y);
                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    vector2F = VectorUtil.getVectorFromTouchPoint(center, drawingRect.width() / 2.0f, x, y);

                    float[] tempHSValues = VectorUtil.getHSValueFromVector(vector2F, drawingRect.width() / 2.0f);

                    hsValueChangedListener.onHSValueChanged(false, tempHSValues[0], tempHSValues[1]);

                    touchPoint = VectorUtil.getTouchPointFromVector(center, vector2F);
                    lastTouchPoint.x = touchPoint.x;
                    lastTouchPoint.y = touchPoint.y;

                    invalidate();
                }
                break;

            case (MotionEvent.ACTION_UP):
                vector2F = VectorUtil.getVectorFromTouchPoint(center, drawingRect.width() / 2.0f, x, y);

                float[] hsValueUP = VectorUtil.getHSValueFromVector(vector2F, drawingRect.width() / 2.0f);

                // true marks the value from the finger lifting; DOWN and MOVE report false.
                hsValueChangedListener.onHSValueChanged(true, hsValueUP[0], hsValueUP[1]);

                touchPoint = VectorUtil.getTouchPointFromVector(center, vector2F);
                lastTouchPoint.x = touchPoint.x;
                lastTouchPoint.y = touchPoint.y;

                invalidate();
                break;
        }
		// Returning true for every action keeps the following events of the gesture coming to this
		// view.
		return true;
	}

    public static interface HSValueChangedListener {

        public void onHSValueChanged(boolean isUPEvent, float hue, float saturation);

    }
}
