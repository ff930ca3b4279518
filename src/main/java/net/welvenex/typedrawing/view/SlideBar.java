/*
 * Draws a horizontal slider from two bitmap resources: a track bitmap and a thumb centred on the x
 * position of the current progress. The track is stretched between insets of half the thumb width
 * plus padding on each side. Progress runs from 0 to max and is mapped linearly to and from x over
 * the track's width, so the track rectangle set in onSizeChanged decides the on-screen positions.
 * Touches clamp x to the track, update the progress and report the start, the changes and the stop
 * to the listener. While the view is disabled, touches go to ImageView and a translucent white
 * veil is drawn over it.
 */
package net.welvenex.typedrawing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.welvenex.typedrawing.R;

public class SlideBar extends ImageView {

    private static final int TOUCH_TOLERANCE = 5;
    private Bitmap progressBitmap;
    private Bitmap thumbBitmap;
    private int padding;
    private int progress;
    private int max;
    private Rect thumbBmpRect;
    private Rect progressBmpRect;
    private Rect progressBmpDstRect;

    private OnSlideBarChangeListener onSlideBarChangeListener;

    /**
     * Only x is used for dragging; it holds the last accepted touch position and is recomputed
     * from progress on every draw.
     */
    private PointF lastTouchPoint = new PointF();

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideBar);

        int resId = a.getResourceId(R.styleable.SlideBar_progressBmp, 0);
        if (resId != 0) {
            progressBitmap = BitmapFactory.decodeResource(getResources(), resId);
            progressBmpRect = new Rect(0, 0, progressBitmap.getWidth(), progressBitmap.getHeight());
            progressBmpDstRect = new Rect(progressBmpRect);
        }

        resId = a.getResourceId(R.styleable.SlideBar_thumbBmp, 0);
        if (resId != 0) {
            thumbBitmap = BitmapFactory.decodeResource(getResources(), resId);
            thumbBmpRect = new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
        }

        padding = a.getInt(R.styleable.SlideBar_progressPadding, 0);
        int max = a.getInt(R.styleable.SlideBar_android_max, 0);
        // setMax runs before the progress is converted to x, because that conversion divides by
        // max. Until the first size change the track rectangle still has the bitmap's own size.
        setMax(max);
        int progress = a.getInt(R.styleable.SlideBar_android_progress, 0);
        setProgress(progress);
        lastTouchPoint.x = getTouchPointFromProgress(progress);
        a.recycle();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null != progressBitmap)
            canvas.drawBitmap(progressBitmap, progressBmpRect, progressBmpDstRect, null);

        if (null != thumbBitmap) {
            // The thumb follows the stored progress, not the raw finger x, so after a move it
            // settles on the position of the truncated progress value.
            lastTouchPoint.x = getTouchPointFromProgress(progress);
            canvas.save();
            canvas.translate(lastTouchPoint.x - thumbBmpRect.width() / 2,
                             getHeight() / 2 - thumbBmpRect.height() / 2);
            canvas.drawBitmap(thumbBitmap, thumbBmpRect, thumbBmpRect, null);
            canvas.restore();
        }

        if (!isEnabled())
            canvas.drawColor(0x5fffffff);
    }

    public void setOnSlideBarChangeListener(OnSlideBarChangeListener onSlideBarChangeListener) {
        this.onSlideBarChangeListener = onSlideBarChangeListener;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layout parameters only grow, so the view ends up at least as tall and as wide as the
        // thumb bitmap.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (thumbBitmap.getHeight() > h)
            layoutParams.height = thumbBitmap.getHeight();
        if (thumbBitmap.getWidth() > w)
            layoutParams.width = thumbBitmap.getWidth();
        setLayoutParams(layoutParams);
        // The track keeps its bitmap height, centred vertically, and spans the width less half a
        // thumb plus padding on each side. For w 300, a 40 px thumb and padding 10, it runs from
        // 30 to 270 and is 240 px wide.
        progressBmpDstRect.set(thumbBmpRect.width() / 2 + padding,
                               h / 2 - progressBmpRect.height() / 2,
                               w - (thumbBmpRect.width() / 2 + padding),
                               h / 2 + progressBmpRect.height() / 2);
        lastTouchPoint.y = w / 2;
    }

    private int getTouchPointFromProgress(int progress) {
        int leftShift = thumbBmpRect.width() / 2 + padding;
        // With that 240 px track, progress 50 and max 100 give 0.5 * 240 + 30 = 150.
        float offsetX = (float) progress / (float) max * progressBmpDstRect.width();
        return (int) offsetX + leftShift;
    }

    private int getProgressFromTouchPoint(float mX) {
        float tempOffset = mX - thumbBmpRect.width() / 2 - padding;
        float slideBarWidth = progressBmpDstRect.width();
        // This is the inverse of getTouchPointFromProgress, truncated toward zero: x 150 gives
        // (150 - 30) / 240 * 100 = 50, and x 155 gives 52 once the fraction is dropped.
        return (int) (max * (tempOffset / slideBarWidth));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return super.onTouchEvent(event);

        final int action = MotionEventCompat.getActionMasked(event);

        float mX = event.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each case clamps x to the track ends, 30 and 270 in the example above, so
                // progress stays between 0 and max. A listener must be set before the bar is
                // touched while enabled, because every case calls it.
                if (mX < (thumbBmpRect.width() / 2 + padding))
                    mX = (thumbBmpRect.width() / 2 + padding);
                if (mX > (getWidth() - (thumbBmpRect.width() / 2 + padding))) {
                    mX = (getWidth() - (thumbBmpRect.width() / 2 + padding));
                }
                lastTouchPoint.x = mX;
                // A press only records the position and signals the start; progress does not
                // change until the finger moves or lifts.
                onSlideBarChangeListener.onStartTrackingTouch(this);
                break;
            case MotionEvent.ACTION_MOVE: {
                if (mX < (thumbBmpRect.width() / 2 + padding))
                    mX = (thumbBmpRect.width() / 2 + padding);
                if (mX > (getWidth() - (thumbBmpRect.width() / 2 + padding))) {
                    mX = (getWidth() - (thumbBmpRect.width() / 2 + padding));
                }
                float mDx = Math.abs(mX - lastTouchPoint.x);
                // Moves of less than TOUCH_TOLERANCE are measured from the last accepted point, so
                // a slow drag of 2 px per event still advances once the total reaches 5 px.
                if (mDx >= TOUCH_TOLERANCE) {
                    lastTouchPoint.x = mX;
                    progress = getProgressFromTouchPoint(mX);
                    onSlideBarChangeListener.onProgressChanged(this, progress, true);
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mX < (thumbBmpRect.width() / 2 + padding))
                    mX = (thumbBmpRect.width() / 2 + padding);
                if (mX > (getWidth() - (thumbBmpRect.width() / 2) - padding)) {
                    mX = (getWidth() - (thumbBmpRect.width() / 2) - padding);
                }
                lastTouchPoint.x = mX;
                // On release progress is recomputed from the final x, and only onStopTrackingTouch
                // is reported, not onProgressChanged.
                progress = getProgressFromTouchPoint(mX);
                onSlideBarChangeListener.onStopTrackingTouch(this);
                invalidate();
                break;
            }
        }

        // Returning true while enabled claims the whole gesture, so the move and up events keep
        // arriving here.
        return true;
    }

    public interface OnSlideBarChangeListener {

        /**
         * Notification that the progress level has changed. Clients can use the fromUser parameter to distinguish user-initiated changes from those that occurred programmatically.
         *
         * @param slideBar the SlideBar whose progress has changed
         * @param progress the current progress level, relative to max as set by setMax(int).
         * @param fromUser True if the progress change was initiated by the user.
         */
        void onProgressChanged(SlideBar slideBar, int progress, boolean fromUser);

        /**
         * Notification that the user has started a touch gesture.
         *
         * @param slideBar The SlideBar in which the touch gesture began
         */
        void onStartTrackingTouch(SlideBar slideBar);

        /**
         * Notification that the user has finished a touch gesture.
         *
         * @param slideBar The SlideBar in which the touch gesture began
         */
        void onStopTrackingTouch(SlideBar slideBar);
    }
}
