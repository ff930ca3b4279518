package net.welvenex.typedrawing.popup.dialog;

import android.content.Context;
import android.view.View;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.db.PreferenceManager;

/**
 * The event notice HomeActivity shows on create. Close only dismisses it, so it shows again on the
 * next create. Close forever stores 2 in the "close_event_popup" preference, which HomeActivity
 * reads to stop showing it.
 */
public class EventPopup extends PopupBase implements View.OnClickListener {

    public EventPopup(Context context) {
        super(context);
        setContentView(R.layout.popup_event);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.close_forever).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.close_forever:
                PreferenceManager.setIntPref(getContext(), PreferenceManager.KEY_CLOSE_EVENT_POPUP, 2);
                dismiss();
                break;
            default:
                break;
        }
    }
}
