package net.welvenex.typedrawing.popup.dialog;

import android.content.Context;

import net.welvenex.typedrawing.R;

/**
 * Asks before the current drawing work is deleted; the caller deletes the work on a true result.
 */
public class DeleteDrawingPopup extends ConfirmPopup {

    public DeleteDrawingPopup(Context context) {
        super(context, R.layout.popup_delete_drawing);
    }
}
