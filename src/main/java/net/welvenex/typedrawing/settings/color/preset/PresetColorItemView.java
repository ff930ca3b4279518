/*
 * Draws one preset colour swatch as a rounded square. When the view is selected, a grey rounded
 * frame and an inner rounded square in the background colour are drawn under the swatch. The
 * rectangles are built in onSizeChanged, so drawing relies on a size having been set first. The
 * colour is fixed at construction. presetItem is an index that callers store and compare against.
 */
package net.welvenex.typedrawing.settings.color.preset;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.welvenex.typedrawing.TypeDrawingApplication;
import net.welvenex.typedrawing.settings.color.ReadOnlyHSVColor;

public class PresetColorItemView extends View {
    /**
     * Scaled by screen density. The background square is inset by a quarter of it and the swatch
     * by half. For example, at density 2 this is 20px, so bgRect is inset 5px and colorRect 10px;
     * for h=100 that gives 5..95 and 10..90.
     */
    private static final float PADDING_WIDTH = 10; // 10dp

    /**
     * Corner radii are 15% of each rectangle's own width and height, so an 80px square gets 12px
     * corners.
     */
    private static final float CORNER_RADIUS_RATIO = 0.15f;

    private RectF edgeRect;
    private RectF bgRect;
    private RectF colorRect;

    private Paint edgePaint;
    private Paint bgPaint;
    private Paint rectPaint;

    private int presetItem;
    private ReadOnlyHSVColor color;

    public PresetColorItemView(Context context,
                               ReadOnlyHSVColor color) {
        super(context);
        edgePaint = new Paint();
        edgePaint.setAntiAlias(true);
        edgePaint.setColor(0xFFAFAFAF);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);

        this.color = color;
        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        // Alpha 0xFF makes the swatch fully opaque whatever the stored colour.
        rectPaint.setColor(Color.HSVToColor(0xFF, new float[]{
                color.getHue(), color.getSaturation(), color.getBrightness()
        }));
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // Keeping bgPaint equal to the view background makes the selection frame show only as a
        // grey band, as wide as the bgRect inset, around the background square.
        bgPaint.setColor(color);
    }

    public ReadOnlyHSVColor getColor() {
        // Builds a new ReadOnlyHSVColor from the stored components instead of handing out the
        // stored instance.
        return new ReadOnlyHSVColor(color.getHue(), color.getSaturation(), color.getBrightness());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The drawing order is needed: the grey edge first, the background square over it, then
        // the swatch on top.
        if (isSelected()) {
            canvas.drawRoundRect(edgeRect, edgeRect.width() * CORNER_RADIUS_RATIO, edgeRect.height() * CORNER_RADIUS_RATIO, edgePaint);
            canvas.drawRoundRect(bgRect, bgRect.width() * CORNER_RADIUS_RATIO, bgRect.height() * CORNER_RADIUS_RATIO, bgPaint);
        }

        canvas.drawRoundRect(colorRect, colorRect.width() * CORNER_RADIUS_RATIO, colorRect.height() * CORNER_RADIUS_RATIO, rectPaint);

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        edgeRect = new RectF(0, 0, w, h);
        // The right and bottom edges use h for both axes, so bgRect and colorRect are squares
        // sized by the height. Only edgeRect spans the full width w.
        bgRect = new RectF(PADDING_WIDTH * TypeDrawingApplication.getDensity() / 4, PADDING_WIDTH * TypeDrawingApplication.getDensity() / 4, h - PADDING_WIDTH * TypeDrawingApplication.getDensity() / 4, h - PADDING_WIDTH * TypeDrawingApplication.getDensity() / 4);
        colorRect = new RectF(PADDING_WIDTH * TypeDrawingApplication.getDensity() / 2, PADDING_WIDTH * TypeDrawingApplication.getDensity() / 2, h - PADDING_WIDTH * TypeDrawingApplication.getDensity() / 2, h - PADDING_WIDTH * TypeDrawingApplication.getDensity() / 2);
    }

    public void setPresetItem(int presetItem) {
        this.presetItem = presetItem;
    }

    public int getPresetItem() {
        return this.presetItem;
    }
}
