/*
 * Sets the TextView's typeface from its font_name attribute, loading that file from the app's
 * assets under TypeDrawing/app_font/, or uses the default typeface when the attribute is absent.
 */
package net.welvenex.typedrawing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.utils.font.FontUtil;

public class CustomFontTextView extends TextView {
    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout editor's preview skips the asset lookup and keeps the TextView's own
        // typeface.
        if (!isInEditMode()) {
            TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.FontName);
            String font_name = attributeArray.getString(R.styleable.FontName_font_name);
            if (null == font_name) {
                setTypeface(Typeface.DEFAULT);
            } else {
                Typeface typeface =
                        FontUtil.getTypefaceFromAssets(context.getAssets(),
                                                       "TypeDrawing/app_font/" +
                                                       font_name);
                setTypeface(typeface);
            }
            // Recycled after both branches, since the attribute array is no longer read.
            attributeArray.recycle();
        }
    }
}
