/*
 * Dialog with no title and a transparent window background that shows a single credit image.
 * Tapping the image dismisses it, and because the dialog is cancelable, back or outside taps also
 * close it.
 */
package net.welvenex.typedrawing.popup.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import net.welvenex.typedrawing.R;

public class CreditPopup extends Dialog implements View.OnClickListener {
    protected OnCancelResultListener cancelResultListener;

    public CreditPopup(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView creditImage = new ImageView(context);
        creditImage.setImageResource(R.drawable.home_credit_popup);
        setContentView(creditImage);
        creditImage.setOnClickListener(this);

        setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Callback that receives whether the dialog was cancelled, together with the dialog itself.
     */
    public interface OnCancelResultListener {
        public void onCancelResult(boolean isCanceled, DialogInterface dialog);
    }
}
