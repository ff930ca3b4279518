package net.welvenex.typedrawing.popup.dialog;

import android.content.Context;

import net.welvenex.typedrawing.R;

/**
 * Asks before the canvas is cleared; the caller clears the drawing and its undo steps on a true
 * result.
 */
public class ClearCanvasPopup extends ConfirmPopup {

    public ClearCanvasPopup(Context context) {
        super(context, R.layout.popup_clear_canvas);
    }
}
