/*
 * Renders a row of preview characters into an offscreen bitmap and paints that bitmap in onDraw,
 * in place of the normal TextView text. The bitmap and its canvas are created on the first
 * onSizeChanged; before that, drawText returns without drawing. Each setter stores its value and
 * redraws: setText builds per-character sizes for the by-speed mode, setTextSize and
 * setTextSizeType set the paint size, and setTextSpacing sets a per-mille gap.
 */
package net.welvenex.typedrawing.settings.size;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import net.welvenex.typedrawing.TypeDrawingApplication;
import net.welvenex.typedrawing.db.PreferenceManager;
import net.welvenex.typedrawing.utils.font.FontUtil;
import net.welvenex.typedrawing.utils.text.TextUtil;

public class TextPreview extends TextView {
    private static final String TAG = TextPreview.class.getSimpleName();

    //Draw related objects
    private TextUtil.TextSizeType textSizeType;
    private String previewText;
    private float textSize = 50;
    private float drawStartXPos = 10;
    private Paint paint;
    private Bitmap bitmap;
    private Canvas drawingCanvas;
    private int viewHeight;
    /**
     * Per-character sizes used only in BySpeed mode, rising over the first half of the text and
     * falling over the second half.
     */
    private int[] textSizeArray;
    /**
     * Gap between characters in thousandths of the current text size, so 100 means 10%.
     */
    private int spacing;

    public TextPreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        drawStartXPos *= TypeDrawingApplication.getDensity();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize * TypeDrawingApplication.getDensity());
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(Color.argb(255, 0, 0, 0));
        // With right alignment, each glyph ends at its drawing origin, which is why drawText
        // shifts by the glyph width before drawing.
        paint.setTextAlign(Paint.Align.RIGHT);

        if (!this.isInEditMode()) {
            Typeface typeface = FontUtil.getTypefaceFromAssets(context.getAssets(), "TypeDrawing/app_font/Avenir Next_Regular.ttf");
            paint.setTypeface(typeface);
        }
        // Resolves to the String overload below, so the layout's text fills previewText and
        // textSizeArray.
        setText(getText().toString());
    }

    public void setTextSizeType(TextUtil.TextSizeType textSizeType) {
        this.textSizeType = textSizeType;

        if (textSizeType == TextUtil.TextSizeType.Fixed) {
            //고정 크기 설정을 했을 경우 프리퍼런스 값을 가져와서 프리뷰 사이즈를 셋팅
            int size = PreferenceManager.getIntPref(getContext(), "text_size");
            // Restores the saved fixed size, because BySpeed drawing leaves the paint at the last
            // character's size.
            paint.setTextSize(size * TypeDrawingApplication.getDensity());
        }

        //변경된 설정값으로 미리보기를 다시 그려줌
        drawText();
    }

    public void setText(String text) {
        previewText = text;

        textSizeArray = new int[previewText.length()];
        // For example, 8 characters give 72 / 4 = 18, so sizes step up by 18 from the minimum and
        // then down by 18 from the maximum.
        final int stride = (int) (72.0f / (textSizeArray.length / 2.0f));
        final float angle = 360.0f / previewText.length();

        //전속력으로 그리기 모드일 때 사용할 글자별 텍스트 크기
        for(int i = 0; i < textSizeArray.length; ++i)
        {
            if(i < textSizeArray.length / 2)
            {
                textSizeArray[i] = i * (stride) + TextUtil.TEXT_BY_SPEED_MIN_SIZE;
            }
            else
            {
                textSizeArray[i] = TextUtil.TEXT_BY_SPEED_MAX_SIZE - ((i - textSizeArray.length / 2) * stride);
            }
        }
    }

    /**
     * 설정값이 변경되었을 경우 이 메소드를 통해서 값을 입력해주면됨.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize * TypeDrawingApplication.getDensity();
        paint.setTextSize(this.textSize);
        drawText();
    }

    public void setTextSpacing(int spacing) {
        this.spacing = spacing;
        drawText();
    }

    /**
     * 글씨 간격과 글씨 크기를 적용하여서 썸네일을 만들어줌
     */
    private void drawText() {
        // The canvas exists only after the first onSizeChanged, which then calls drawText itself.
        if (drawingCanvas == null) return;

        drawingCanvas.save();
        // Clears the whole bitmap so that the previous preview does not show through.
        drawingCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        float startXPosition = drawStartXPos;
        float width[] = new float[1];
        char[] previewTextArray = previewText.toCharArray();

        for (int i = 0; i < previewText.length(); ++i) {
            drawingCanvas.save();

            if(textSizeType == TextUtil.TextSizeType.BySpeed)
            {
                paint.setTextSize(textSizeArray[i] * TypeDrawingApplication.getDensity());
            }

            Paint.FontMetrics metrics = paint.getFontMetrics();
            //Y축의 중심에 그릴 수 있도록 위치 지정
            drawingCanvas.translate(startXPosition, viewHeight / 2 + metrics.descent);

            paint.getTextWidths(previewText, i, i + 1, width);
            // Moves right by the glyph width so that the right-aligned glyph starts at
            // startXPosition.
            drawingCanvas.translate(width[0], 0);

            //고정크기 글자간격 조정방법
            float textSize = paint.getTextSize();
            //첫 글자는 간격을 적용하지 않으므로 기본값 0
            float addSpacing = 0;
            if (i >= 1) {
                //간격값은 텍스트 크기 대비 천분율이기 때문에 1000으로 나누어줌 (100 -> 10%)
                addSpacing = (spacing *   textSize) / 1000;
                if (addSpacing < 0) {
                    //이전 글자와 겹쳐질 때를 대비한 조건문들
                    if (-width[0] / 2 < addSpacing) {
                        //지나친 마이너스가 아닐경우 마이너스 값 적용
                        drawingCanvas.translate(addSpacing, 0);
                        drawingCanvas.drawText(previewTextArray, i, 1, 0, 0, paint);
                    }
                    else {
                        //지나친 마이너스가 적용된 경우 글자 폭의 절반만큼만 당겨줌
                        drawingCanvas.translate(-width[0] / 2, 0);
                        drawingCanvas.drawText(previewTextArray, i, 1, 0, 0, paint);
                        //다음 글자 위치 계산에도 제한된 간격을 적용
                        addSpacing = -width[0] / 2;
                    }
                } else {
                    drawingCanvas.translate(addSpacing, 0);
                    drawingCanvas.drawText(previewTextArray, i, 1, 0, 0, paint);
                }
            } else {
                drawingCanvas.drawText(previewTextArray, i, 1, 0, 0, paint);
            }

            // Advances by the width plus the applied gap, so later characters follow any clamping.
            startXPosition += (width[0] + addSpacing);

            drawingCanvas.restore();
        }

        drawingCanvas.restore();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewHeight = h;

        if (bitmap == null) {
            // The bitmap is sized only on the first layout; later size changes update viewHeight
            // but reuse this bitmap.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawingCanvas = new Canvas(bitmap);

            drawText();
        }
    }
}
