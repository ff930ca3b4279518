/*
 * Dialog that the user cannot cancel, showing a ProgressBar at its natural size under the
 * NewDialog style. It is shown while work such as saving runs.
 */
package net.welvenex.typedrawing.popup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import net.welvenex.typedrawing.R;

public class CircleProgressBar extends Dialog {
    public CircleProgressBar(Context context) {
        super(context, R.style.NewDialog);
        setCancelable(false);
        addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
