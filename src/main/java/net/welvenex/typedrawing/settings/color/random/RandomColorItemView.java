/*
 * Draws a horizontal strip of equal-width colour cells from a list of HSVColors, framed by a
 * border stroked in the panel background colour. A grey rounded outline is added when the view is
 * selected. The ImageView's own image is drawn on top only while locked. onDraw reads colorRect,
 * which is set in onSizeChanged, and reads colors and rectCount, which are set in setColors. Both
 * must therefore have run before the first draw.
 */
package net.welvenex.typedrawing.settings.color.random;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.TypeDrawingApplication;
import net.welvenex.typedrawing.settings.color.HSVColor;

public class RandomColorItemView extends ImageView{
    private Paint colorPaint;
    private Paint innerBorderPaint = new Paint();
    private Paint outerBorderPaint = new Paint();
    private RectF colorRect;
    private RectF innerBorderRect = new RectF();
    private RectF outerBorderRect = new RectF();

    /**
     * These defaults are replaced by density-scaled values in the single-argument constructor.
     */
    private float borderThickness = 2.5f;
    private float cornerRadius = 5;

    private ArrayList<HSVColor> colors;
    /**
     * Defaults to 10 but is replaced by the list size in setColors, so the cell count follows the
     * list.
     */
    private int rectCount = 10;
    private boolean lock;

    public RandomColorItemView(Context ctx) {
        super(ctx);
        colorPaint = new Paint();
        borderThickness = TypeDrawingApplication.getDensity() * 2.5f;
        cornerRadius = TypeDrawingApplication.getDensity() * 5;

        int bgColor = getResources().getColor(R.color.canvas_panel_bg_color);
        innerBorderPaint.setColor(bgColor);
        innerBorderPaint.setAntiAlias(true);
        innerBorderPaint.setStrokeWidth(borderThickness);
        innerBorderPaint.setStyle(Paint.Style.STROKE);
        outerBorderPaint.setColor(0xFF6F6F6F);
        outerBorderPaint.setAntiAlias(true);
        outerBorderPaint.setStrokeWidth(borderThickness);
        outerBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public RandomColorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorPaint = new Paint();
        colorPaint.setAlpha(0xFF);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The width, minus two border thicknesses on each side, is split evenly among the cells.
        // For example, at density 2 borderThickness is 5. With w=250 and h=60 the inner area is
        // 230 by 40, so 10 cells are 23px wide each.
        colorRect = new RectF(0, 0, (w - 4 * borderThickness) / rectCount, h - 4 * borderThickness);
        innerBorderRect = new RectF(0, 0, w - 4 * borderThickness, h - 4 * borderThickness);
        // Larger than the inner rectangle by one border on each side. It is drawn after shifting
        // by one border, so it encloses the inner frame.
        outerBorderRect = new RectF(0, 0, w - 2 * borderThickness, h - 2 * borderThickness);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Moves the origin inside the two-border margin so the cells line up with innerBorderRect.
        canvas.translate(2 * borderThickness, 2 * borderThickness);
        for (int i = 0; i < rectCount; i++) {
            canvas.save();
            // Shifts cell i right by i cell widths; the cell rectangle itself always starts at the
            // origin.
            canvas.translate(colorRect.width() * i, 0);
            // Needs at least rectCount entries; setColors keeps the two equal.
            HSVColor color = colors.get(i);
            colorPaint.setColor(Color.HSVToColor(new float[]{
                    color.getHue(),
                    color.getSaturation(),
                    color.getBrightness()}));
            canvas.drawRect(colorRect, colorPaint);
            canvas.restore();
        }
        canvas.restore();
        canvas.save();
        canvas.translate(2 * borderThickness, 2 * borderThickness);
        // The background-coloured stroke is drawn over the outer edge of the cells, first with
        // rounded corners and then square.
        canvas.drawRoundRect(innerBorderRect, cornerRadius, cornerRadius, innerBorderPaint);
        canvas.drawRect(innerBorderRect, innerBorderPaint);
        canvas.restore();
        if (isSelected()) {
            canvas.save();
            canvas.translate(borderThickness, borderThickness);
            canvas.drawRoundRect(outerBorderRect, cornerRadius, cornerRadius, outerBorderPaint);
            canvas.restore();
        }
        // While unlocked, the ImageView's drawable is not drawn at all.
        if (lock) {
            super.onDraw(canvas);
        }
    }

    public void setColors(ArrayList<HSVColor> colors) {
        this.colors = colors;
        // The list is kept by reference and no redraw is requested here. setLock, by contrast,
        // calls postInvalidate, which may be called from any thread.
        rectCount = colors.size();
    }

    public void setLock(boolean v) {
        lock = v;
        postInvalidate();
    }
}
