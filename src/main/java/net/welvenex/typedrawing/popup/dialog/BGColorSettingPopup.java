/*
 * Popup built on the background-colour layout that reports a true result. It sets that result each
 * time it is shown and again when Done dismisses it. Each time the popup opens, the colour-setting
 * view is set to invisible and then back to visible.
 */
package net.welvenex.typedrawing.popup.dialog;

import android.content.Context;
import android.view.View;

import net.welvenex.typedrawing.R;

public class BGColorSettingPopup extends PopupBase implements View.OnClickListener {

    public BGColorSettingPopup(Context context) {
        super(context);
        setContentView(R.layout.popup_bg_color_setting);
        findViewById(R.id.done).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        this.setResult(true);
        findViewById(R.id.bg_color_setting).setVisibility(View.INVISIBLE);
        findViewById(R.id.bg_color_setting).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done:
                this.setResult(true);
                dismiss();
                break;
            default:
                break;
        }
    }
}
