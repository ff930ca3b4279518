/*
 * Background-colour settings screen with two buttons that switch between a preset grid and a
 * colour wheel. It loads the current drawing work from the id stored in preferences and shares
 * that one DrawingWorkItem with both panels. It then shows the panel that matches the work's
 * stored colour type. Each button press updates the button selection, swaps panel visibility and
 * writes the new type to the database.
 */
package net.welvenex.typedrawing.settings.color.bgcolor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.db.DrawingWorkItem;
import net.welvenex.typedrawing.db.PreferenceManager;
import net.welvenex.typedrawing.db.PresetColorList;
import net.welvenex.typedrawing.settings.color.ReadOnlyHSVColor;
import net.welvenex.typedrawing.utils.color.ColorUtil;

public class SettingBGColor extends RelativeLayout implements View.OnClickListener {
    private String workId;
    private DrawingWorkItem workItem;
    private SettingBGColorPreset presetColorSetting;
    private SettingBGColorWheel wheelColorSetting;
    private ImageButton presetColorBtn, wheelColorBtn;

    public SettingBGColor(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        View mainContainer = View.inflate(context, R.layout.setting_bg_color, null);
        this.addView(mainContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.presetColorSetting = (SettingBGColorPreset) findViewById(R.id.preset_setting);
        this.wheelColorSetting = (SettingBGColorWheel) findViewById(R.id.wheel_setting);
        // Hidden until chosen; when it later becomes visible it reloads its colour from the work
        // item.
        this.wheelColorSetting.setVisibility(INVISIBLE);

        this.presetColorBtn = (ImageButton) this.findViewById(R.id.preset_color_btn);
        this.wheelColorBtn = (ImageButton) this.findViewById(R.id.wheel_color_btn);
        this.presetColorBtn.setOnClickListener(this);
        this.wheelColorBtn.setOnClickListener(this);

        // Skips preferences and database access in the layout editor preview, leaving workItem
        // null there.
        if (!this.isInEditMode()) {
            this.workId = PreferenceManager.getStringPref(context, "current_drawing_work_id");
            this.workItem = DBManager.getInstance(this.getContext()).getDrawingWorkItem(this.workId);
            // Both panels receive the work item before visibility is set below, since a wheel made
            // visible reads its colour from it.
            this.presetColorSetting.setWorkItem(workItem);
            this.wheelColorSetting.setWorkItem(workItem);

            // Any type other than Preset shows the wheel.
            if (this.workItem.getBgColorType() == ColorUtil.ColorType.Preset) {
                this.presetColorBtn.setSelected(true);
                this.wheelColorBtn.setSelected(false);
                this.presetColorSetting.setVisibility(VISIBLE);
                this.wheelColorSetting.setVisibility(INVISIBLE);
            } else {
                this.presetColorBtn.setSelected(false);
                this.wheelColorBtn.setSelected(true);
                this.presetColorSetting.setVisibility(INVISIBLE);
                this.wheelColorSetting.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks come only from the two buttons registered in the constructor; other ids fall
        // through the switch.
        switch (view.getId()) {
            case R.id.preset_color_btn:
                // default one is preset color
                this.presetColorBtn.setSelected(true);
                this.wheelColorBtn.setSelected(false);
                this.presetColorSetting.setVisibility(VISIBLE);
                this.wheelColorSetting.setVisibility(INVISIBLE);

                // save to db
                this.workItem.setBgColorType(ColorUtil.ColorType.Preset);
                // Switching back to presets overwrites bgColor with the colour at the stored
                // preset index, discarding any wheel colour.
                ReadOnlyHSVColor selectedColor = PresetColorList.PRESET_COLORS.get(workItem.getPresetColorItem());
                this.workItem.setBgColor(selectedColor);
                DBManager.getInstance(this.getContext()).updateDrawingWork(workItem);
                break;
            case R.id.wheel_color_btn:
                this.presetColorBtn.setSelected(false);
                this.wheelColorBtn.setSelected(true);
                this.presetColorSetting.setVisibility(INVISIBLE);
                this.wheelColorSetting.setVisibility(VISIBLE);
                // save to db
                this.workItem.setBgColorType(ColorUtil.ColorType.Wheel);
                DBManager.getInstance(this.getContext()).updateDrawingWork(workItem);
                break;
        }
    }
}
