package net.welvenex.typedrawing.popup.dialog;

import android.content.Context;
import android.view.View;

import net.welvenex.typedrawing.R;

/**
 * Asks before the current drawing work is deleted. The result is true only when yes closed the
 * popup; the caller deletes the work on a true result.
 */
public class DeleteDrawingPopup extends PopupBase implements View.OnClickListener {

    public DeleteDrawingPopup(Context context) {
        super(context);
        setContentView(R.layout.popup_delete_drawing);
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
