/*
 * A text-colour settings panel in which three buttons switch between preset, wheel and random
 * sub-panels. Each click selects one button, shows its panel, hides the other two and stores the
 * choice under "color_type". init runs on every size change and restores the buttons and panels
 * from that stored type without writing anything. Choosing preset also copies the saved preset's
 * HSV into the shared colour preferences. A newly opened item is passed on to the random panel
 * only.
 */
package net.welvenex.typedrawing.settings.color.textcolor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.db.PreferenceManager;
import net.welvenex.typedrawing.db.PresetColorList;
import net.welvenex.typedrawing.settings.SettingsBaseRelativeLayout;
import net.welvenex.typedrawing.settings.color.ReadOnlyHSVColor;
import net.welvenex.typedrawing.settings.color.SettingColorWheel;
import net.welvenex.typedrawing.utils.ItemPackage;
import net.welvenex.typedrawing.utils.color.ColorUtil;

public class SettingTextColor extends SettingsBaseRelativeLayout implements View.OnClickListener {
    private ImageButton presetColorBtn;
    private ImageButton wheelColorBtn;
    private ImageButton randomColorBtn;

    private View presetColorSetting;
    private SettingColorWheel wheelColorSetting;
    private SettingTextColorRandom randomColorSetting;

    public SettingTextColor(Context c, AttributeSet as) {
        super(c, as);
        // The layout is inflated without a parent and then added filling this view. The
        // findViewById calls below work only after addView, because they search this view's
        // descendants.
        View inner = View.inflate(c, R.layout.setting_text_color, null);
        addView(inner, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        presetColorSetting = findViewById(R.id.color_setting_preset);
        wheelColorSetting = (SettingColorWheel) findViewById(R.id.color_setting_wheel);
        randomColorSetting = (SettingTextColorRandom) findViewById(R.id.color_setting_random);

        presetColorBtn = (ImageButton) findViewById(R.id.preset_color_btn);
        wheelColorBtn = (ImageButton) findViewById(R.id.wheel_color_btn);
        randomColorBtn = (ImageButton) findViewById(R.id.random_color_btn);

        presetColorBtn.setOnClickListener(this);
        wheelColorBtn.setOnClickListener(this);
        randomColorBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case repeats the visibility pattern used in init. INVISIBLE keeps hidden panels in
        // the layout with their size.
        switch (v.getId()) {
            case R.id.preset_color_btn:
                presetColorBtn.setSelected(true);
                wheelColorBtn.setSelected(false);
                randomColorBtn.setSelected(false);
                presetColorSetting.setVisibility(VISIBLE);
                wheelColorSetting.setVisibility(INVISIBLE);
                randomColorSetting.setVisibility(INVISIBLE);
                // The stored preset index is used to look up PRESET_COLORS, so it must be a valid
                // index into that list.
                int presetItem = PreferenceManager.getIntPref(getContext(), "preset_color_item");
                ReadOnlyHSVColor color = PresetColorList.PRESET_COLORS.get(presetItem);
                // Writing the preset's components here makes the current colour match the last
                // chosen preset as soon as this tab is picked.
                PreferenceManager.setIntPref(getContext(), "color_type", ColorUtil.ColorType.Preset.getValue());
                PreferenceManager.setFloatPref(getContext(), "color_hue", color.getHue());
                PreferenceManager.setFloatPref(getContext(), "color_saturation", color.getSaturation());
                PreferenceManager.setFloatPref(getContext(), "color_brightness", color.getBrightness());
                break;
            case R.id.wheel_color_btn:
                presetColorBtn.setSelected(false);
                wheelColorBtn.setSelected(true);
                randomColorBtn.setSelected(false);
                presetColorSetting.setVisibility(INVISIBLE);
                wheelColorSetting.setVisibility(VISIBLE);
                randomColorSetting.setVisibility(INVISIBLE);
                // The wheel and random cases store only the type and leave color_hue,
                // color_saturation and color_brightness unchanged.
                PreferenceManager.setIntPref(getContext(), "color_type", ColorUtil.ColorType.Wheel.getValue());
                break;
            case R.id.random_color_btn:
                presetColorBtn.setSelected(false);
                wheelColorBtn.setSelected(false);
                randomColorBtn.setSelected(true);
                presetColorSetting.setVisibility(INVISIBLE);
                wheelColorSetting.setVisibility(INVISIBLE);
                randomColorSetting.setVisibility(VISIBLE);
                PreferenceManager.setIntPref(getContext(), "color_type", ColorUtil.ColorType.Random.getValue());
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Preferences are not read in the layout editor. Running init on every size change resets
        // the buttons and panels to the stored type whenever the view is resized.
        if (!isInEditMode()) {
            init();
        }
    }

    private void init() {
        int type = PreferenceManager.getIntPref(getContext(), "color_type");
        ColorUtil.ColorType t = ColorUtil.ColorType.getType(type);

        // Only the three listed types change the buttons and panels; any other value leaves them
        // as they are.
        switch (t) {
            case Preset:
                presetColorBtn.setSelected(true);
                wheelColorBtn.setSelected(false);
                randomColorBtn.setSelected(false);
                presetColorSetting.setVisibility(VISIBLE);
                wheelColorSetting.setVisibility(INVISIBLE);
                randomColorSetting.setVisibility(INVISIBLE);
                break;
            case Wheel:
                presetColorBtn.setSelected(false);
                wheelColorBtn.setSelected(true);
                randomColorBtn.setSelected(false);
                presetColorSetting.setVisibility(INVISIBLE);
                wheelColorSetting.setVisibility(VISIBLE);
                randomColorSetting.setVisibility(INVISIBLE);
                break;
            case Random:
                presetColorBtn.setSelected(false);
                wheelColorBtn.setSelected(false);
                randomColorBtn.setSelected(true);
                presetColorSetting.setVisibility(INVISIBLE);
                wheelColorSetting.setVisibility(INVISIBLE);
                randomColorSetting.setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    public void doSomethingWhenViewStateChanged(int state) {
    }

    @Override
    public void setNewItemOpened(ItemPackage textItem) {
        // Only the random panel receives the newly opened item; the preset and wheel panels do
        // not.
        randomColorSetting.setNewItemOpened(textItem);
    }
}
