package net.welvenex.typedrawing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that tells its listener when the back key is released while it has the input focus,
 * which is the key that closes the soft keyboard. The key is still handled as usual afterwards.
 */
public class BackKeyHandleEditText extends EditText {
    private OnBackPressListener onBackPressListener;

    public BackKeyHandleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackPressListener(OnBackPressListener onBackPressListener) {
        this.onBackPressListener = onBackPressListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (onBackPressListener != null) {
                onBackPressListener.onBackPress();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnBackPressListener {
        public void onBackPress();
    }
}
