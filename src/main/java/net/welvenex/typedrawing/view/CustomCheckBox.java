/*
 * Builds a check box from an inflated layout holding a text label and an image, and the image's
 * selected state is the checked state. The constructor reads the text, color and size from the
 * styled attributes, inflates the layout into itself, maps the annotated fields and then applies
 * the values. A click anywhere on the layout toggles the image.
 */
package net.welvenex.typedrawing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.library.DeclareView;
import net.welvenex.typedrawing.library.ViewMapper;

public class CustomCheckBox extends LinearLayout implements View.OnClickListener {
    @DeclareView(id = R.id.text) TextView textView;
    @DeclareView(id = R.id.check_box_image) ImageView checkBoxImage;

    public CustomCheckBox(Context context) {
        this(context, null);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                                                                 R.styleable.CustomCheckBox,
                                                                 defStyle,
                                                                 defStyle);
        String text = a.getString(R.styleable.CustomCheckBox_text);
        int textColor = a.getColor(
                R.styleable.CustomCheckBox_android_textColor,
                Color.BLACK);
        // getDimension returns pixels, 20 px when the attribute is absent, so the size is applied
        // below as COMPLEX_UNIT_PX to avoid scaling it twice.
        float textSize = a.getDimension(R.styleable.CustomCheckBox_android_textSize, 20);
        a.recycle();

        inflate(context, R.layout.custom_check_box, this);
        // textView and checkBoxImage are used right after this, so the mapping must come after
        // inflate and before the text setup.
        ViewMapper.mapLayout(this, this);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        textView.setText(text);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        checkBoxImage.setSelected(!checkBoxImage.isSelected());
    }

    public boolean isChecked() {
        return checkBoxImage.isSelected();
    }
}
