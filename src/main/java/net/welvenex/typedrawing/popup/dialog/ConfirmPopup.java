package net.welvenex.typedrawing.popup.dialog;

import android.content.Context;
import android.view.View;

import net.welvenex.typedrawing.R;

/**
 * A yes/no question. The result is true only when yes closed the popup. The layout holds the yes
 * and no buttons.
 */
public abstract class ConfirmPopup extends PopupBase implements View.OnClickListener {

    public ConfirmPopup(Context context, int layoutResId) {
        super(context);
        setContentView(layoutResId);
        findViewById(R.id.yes).setOnClickListener(this);
        findViewById(R.id.no).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // Reset on each show, so closing with the back key reads false.
        setResult(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yes:
                setResult(true);
                dismiss();
                break;
            case R.id.no:
                setResult(false);
                dismiss();
                break;
            default:
                break;
        }
    }
}
