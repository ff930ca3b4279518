package net.welvenex.typedrawing.popup.dialog;

import android.content.Context;
import android.view.View;

import net.welvenex.typedrawing.R;

/**
 * Asks before the canvas is cleared. The result is true only when yes closed the popup; the
 * caller clears the drawing and its undo steps on a true result.
 */
public class ClearCanvasPopup extends PopupBase implements View.OnClickListener {

    public ClearCanvasPopup(Context context) {
        super(context);
        setContentView(R.layout.popup_clear_canvas);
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
