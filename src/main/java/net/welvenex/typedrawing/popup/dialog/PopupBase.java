/*
 * Base dialog for the app's popups. It removes the title bar, makes the window background
 * transparent, and holds a boolean result, false by default, that subclasses set and owners read
 * after dismissal.
 */
package net.welvenex.typedrawing.popup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

public abstract class PopupBase extends Dialog {
    private boolean result = false;

    public PopupBase(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public boolean getResult() {
        return this.result;
    }
}
