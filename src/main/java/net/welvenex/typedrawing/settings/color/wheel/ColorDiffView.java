/*
 * Draws a rounded swatch with the old color on the left half and the new color on the right. Each
 * draw paints both halves into colorBitmap and a black rounded rectangle into dstBitmap. It then
 * draws colorBitmap over dstBitmap with SRC_IN, so only pixels inside the rounded shape keep the
 * colors, and copies dstBitmap to the screen. onSizeChanged must run before onDraw because it
 * creates the bitmaps, the canvases and rectF.
 */
package net.welvenex.typedrawing.settings.color.wheel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import net.welvenex.typedrawing.TypeDrawingApplication;
import net.welvenex.typedrawing.settings.color.HSVColor;

public class ColorDiffView extends View {
    private final static String TAG = ColorDiffView.class.getSimpleName();

    private HSVColor oldColor;
    private HSVColor newColor;

    private Paint paint;
    private Bitmap colorBitmap;
    private Canvas colorCanvas;

    private Bitmap dstBitmap;
    private Canvas dstCanvas;

    private RectF rectF;

    /**
     * In dp; multiplied by the screen density when drawn.
     */
    private final static float CORNER_RADIUS = 10f;

    /**
     * SRC_IN keeps source pixels only where the destination is already opaque, which here is the
     * black rounded rectangle.
     */
    private static final Xfermode XFER_MODE = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    public ColorDiffView(Context context, AttributeSet attrs) {
        super(context, attrs);

        oldColor = new HSVColor();
        newColor = new HSVColor();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setAlpha(255);
        paint.setDither(true);
    }

    /**
     * Both halves show the same copy. Sharing one object works because setNewColor assigns a new
     * copy rather than changing it.
     */
    public void setColor(HSVColor hsvColor) {
        oldColor = new HSVColor(hsvColor);
        newColor = oldColor;

        postInvalidate();
    }

    public HSVColor getOldColor() {
        return oldColor;
    }

    /**
     * Changes only the right half; the old color stays until setColor is called.
     */
    public void setNewColor(HSVColor hsvColor) {
        newColor = new HSVColor(hsvColor);
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        rectF  = new RectF(0, 0, w, h);

        if(colorCanvas == null)
            colorCanvas = new Canvas();

        if(dstCanvas == null)
            dstCanvas = new Canvas();

        // Bitmaps are reused when the size is unchanged. Otherwise they are recycled and recreated
        // at w by h.
        if(colorBitmap == null)
            colorBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        if(colorBitmap.getWidth() != w || colorBitmap.getHeight() != h) {
            colorBitmap.recycle();

            colorBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

        colorCanvas.setBitmap(colorBitmap);

        if(dstBitmap == null)
            dstBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        if(dstBitmap.getWidth() != w || dstBitmap.getHeight() != h) {
            dstBitmap.recycle();

            dstBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

        dstCanvas.setBitmap(dstBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        colorCanvas.save();

        // The old color fills the left half, from 0 to w / 2.
        paint.setColor(Color.HSVToColor(new float[]{oldColor.getHue(), oldColor.getSaturation(), oldColor.getBrightness()}));
        colorCanvas.drawRect(0, 0, rectF.width()/2f, rectF.height(), paint);

        paint.setColor(Color.HSVToColor(new float[]{newColor.getHue(), newColor.getSaturation(), newColor.getBrightness()}));
        // Shifted one pixel less than half the width so the halves overlap and no seam shows, and
        // one pixel wider so it still reaches the right edge. restore undoes the shift.
        colorCanvas.translate(rectF.width()/2f -1f, 0);
        colorCanvas.drawRect(0, 0, rectF.width()/2f + 1f, rectF.height(), paint);

        colorCanvas.restore();

        paint.setColor(Color.BLACK);
        dstCanvas.drawRoundRect(rectF, CORNER_RADIUS * TypeDrawingApplication.getDensity(), CORNER_RADIUS * TypeDrawingApplication.getDensity(), paint);

        paint.setXfermode(XFER_MODE);
        dstCanvas.drawBitmap(colorBitmap, 0, 0, paint);
        // Clearing the Xfermode lets the next draw paint the rounded rectangle normally.
        paint.setXfermode(null);

        canvas.drawBitmap(dstBitmap, 0, 0, null);
    }
}
