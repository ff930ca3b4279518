/*
 * Popup menu with three canvas actions (background colour, photo import and canvas clearing). It
 * records the chosen action so its owner can read it after the popup is dismissed. show() resets
 * the choice to None, so a dismissal without a button press reads as None. Each button stores its
 * type and then dismisses.
 */
package net.welvenex.typedrawing.popup.dialog;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.utils.ActivityRequestCode;
import net.welvenex.typedrawing.utils.SettingsUtil;

public class MoreSettingsPopup extends PopupBase implements View.OnClickListener {
    private SettingsUtil.MoreSettingType settingType = SettingsUtil.MoreSettingType.None;
    /**
     * An Activity, not just a Context, is needed here to call startActivityForResult.
     */
    private Activity activity;
    public MoreSettingsPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.activity_more_settings);
        findViewById(R.id.background_color).setOnClickListener(this);
        findViewById(R.id.import_photo).setOnClickListener(this);
        findViewById(R.id.clear_canvas).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        settingType = SettingsUtil.MoreSettingType.None;
    }

    public SettingsUtil.MoreSettingType getSettingType() {
        return settingType;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.background_color: {
                settingType = SettingsUtil.MoreSettingType.BgColor;
                break;
            }
            case R.id.import_photo: {
                settingType = SettingsUtil.MoreSettingType.ImportPhoto;
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Import also opens the gallery picker right away. The picked image comes back in
                // the owning activity's onActivityResult under IMPORT_PHOTO_REQUEST_CODE.
                activity.startActivityForResult(intent, ActivityRequestCode.IMPORT_PHOTO_REQUEST_CODE);
                break;
            }
            case R.id.clear_canvas: {
                settingType = SettingsUtil.MoreSettingType.ClearCanvas;
                break;
            }
            default:
                break;
        }
        dismiss();
    }
}
