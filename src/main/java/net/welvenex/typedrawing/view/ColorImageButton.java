/*
 * Draws a rounded color swatch inside an image button. Preset and Wheel modes show one solid
 * color, and Random mode shows a three-by-three grid that cycles through the given colors; a black
 * rounded border is drawn over the swatch in every case. The first global layout computes the
 * inner rectangle and allocates two off-screen bitmaps of its size, and then the listener removes
 * itself. setColors replaces the mode and the colors and schedules a redraw through
 * postInvalidate.
 */
package net.welvenex.typedrawing.view;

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
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import java.util.ArrayList;

import net.welvenex.typedrawing.TypeDrawingApplication;
import net.welvenex.typedrawing.settings.color.HSVColor;
import net.welvenex.typedrawing.utils.ApplicationUtils;
import net.welvenex.typedrawing.utils.color.ColorUtil;

public class ColorImageButton extends ImageButton {
    private static final int NUM_OF_ROWS = 3;
    private static final int NUM_OF_COLUMNS = 3;
    /**
     * The inner rectangle spans from 23% to 77% of each side, so a 100 by 100 pixel button gets a
     * centred 54 by 54 swatch.
     */
    private static final float INNER_RECT_RATIO = 0.77f;
    /**
     * SRC_IN keeps source pixels only where the destination already has alpha, which is how the
     * grid is cut to the rounded shape.
     */
    private static final Xfermode XFER_MODE = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    /**
     * These values are in dp and are scaled to pixels in the constructor; at density 2 the radius
     * becomes 10 px and the border 2 px.
     */
    private float cornerRadius = 5;
    private float borderThick = 1;
    private Paint paint;
    private RectF rectF;
    private ColorUtil.ColorType colorType;
    private ArrayList<HSVColor> colors;
    private Bitmap colorsBitmap;
    private Bitmap dstBitmap;
    private Canvas colorsCanvas;
    private Canvas dstCanvas;
    /**
     * Runs once. createBitmap only allocates when a field is null, so the bitmaps keep the size
     * from the first layout.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = getWidth();
                    int height = getHeight();
                    rectF.left = width * (1 - INNER_RECT_RATIO);
                    rectF.top = height * (1 - INNER_RECT_RATIO);
                    rectF.right = width * INNER_RECT_RATIO;
                    rectF.bottom = height * INNER_RECT_RATIO;
                    createBitmap();
                    // From Jelly Bean on the listener is removed with
                    // removeOnGlobalLayoutListener, and before that with the older
                    // removeGlobalOnLayoutListener name.
                    if (ApplicationUtils.hasJellyBean()) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            };

    public ColorImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius *= TypeDrawingApplication.getDensity();
        borderThick *= TypeDrawingApplication.getDensity();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectF = new RectF();
        colorType = ColorUtil.ColorType.Preset;
        colors = new ArrayList<>();
        // Seeding one default color lets the Preset and Wheel branch of onDraw read index 0 before
        // setColors is ever called.
        colors.add(new HSVColor());
        paint.setDither(true);
        getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (colorType) {
            case Preset:
            case Wheel:
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(0);
                paint.setColor(Color.HSVToColor(255, new float[]{colors.get(0).getHue(),
                                                                 colors.get(0).getSaturation(),
                                                                 colors.get(0).getBrightness()}));
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                break;
            case Random:
                // The grid bitmap is filled with a solid light color before the cells are drawn
                // over it.
                colorsCanvas.drawColor(0xfff1eee9);
                dstCanvas.drawARGB(0, 0, 0, 0);
                if (colors.size() != 0) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setStrokeWidth(0);

                    float perWidth = rectF.width() / NUM_OF_COLUMNS;
                    float perHeight = rectF.height() / NUM_OF_ROWS;
                    RectF tempRectF = new RectF(0, 0, perWidth, perHeight);
                    // Cells are filled row by row, and colors repeat through i % colors.size().
                    // With two colors A and B the rows read A B A, B A B, A B A, and on a 54 px
                    // swatch each cell is 18 by 18.
                    for (int i = 0; i < NUM_OF_ROWS * NUM_OF_COLUMNS; i++) {
                        int row = i / NUM_OF_COLUMNS;
                        int column = i % NUM_OF_COLUMNS;
                        HSVColor hsvColor = colors.get(i % colors.size());
                        paint.setColor(Color.HSVToColor(255, new float[]{hsvColor.getHue(),
                                                                         hsvColor.getSaturation(),
                                                                         hsvColor.getBrightness()}));
                        // tempRectF stays at the origin, so each cell is placed by translating the
                        // canvas and then restoring it.
                        colorsCanvas.save();
                        colorsCanvas.translate(column * perWidth, row * perHeight);
                        colorsCanvas.drawRect(tempRectF, paint);
                        colorsCanvas.restore();
                    }

                    // mask the color grid with a rounded rect
                    paint.setColor(Color.BLACK);
                    tempRectF.set(0, 0, rectF.width(), rectF.height());
                    // The black rounded rectangle supplies the alpha shape, and drawing
                    // colorsBitmap over it with SRC_IN keeps the grid only inside that shape. The
                    // Xfermode is cleared straight afterwards so the border below draws normally.
                    dstCanvas.drawRoundRect(tempRectF, cornerRadius, cornerRadius, paint);
                    paint.setXfermode(XFER_MODE);
                    dstCanvas.drawBitmap(colorsBitmap, 0, 0, paint);
                    paint.setXfermode(null);
                    // Both bitmaps start at the swatch's own corner, so the result is drawn at
                    // rectF's left and top.
                    canvas.drawBitmap(dstBitmap, rectF.left, rectF.top, null);
                }
                break;
        }

        // The border is stroked in every mode, including Random with an empty color list, where no
        // fill is drawn.
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(borderThick);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

    }

    /**
     * Both bitmaps take the swatch size truncated to whole pixels, and each canvas wraps its
     * bitmap so that drawing on the canvas writes into the bitmap.
     */
    private void createBitmap() {
        if (null == colorsBitmap) {
            colorsBitmap = Bitmap.createBitmap((int) (rectF.width()),
                                               (int) (rectF.height()),
                                               Bitmap.Config.ARGB_8888);
        }
        if (null == colorsCanvas) {
            colorsCanvas = new Canvas(colorsBitmap);
        }
        if (null == dstBitmap) {
            dstBitmap = Bitmap.createBitmap((int) (rectF.width()),
                                            (int) (rectF.height()),
                                            Bitmap.Config.ARGB_8888);
        }
        if (null == dstCanvas) {
            dstCanvas = new Canvas(dstBitmap);
        }
    }

    /**
     * In both branches the colors are copied into the button's own list, so the caller can keep
     * changing its own list without affecting the button.
     */
    public void setColors(ColorUtil.ColorType colorType, ArrayList<HSVColor> colors) {

        this.colorType = colorType;
        switch (this.colorType) {
            case Preset:
            case Wheel:
                this.colors.clear();
                this.colors.addAll(colors);
                postInvalidate();
                break;
            case Random:
                this.colors.clear();
                this.colors.addAll(colors);
                postInvalidate();
                break;
        }

    }
}
