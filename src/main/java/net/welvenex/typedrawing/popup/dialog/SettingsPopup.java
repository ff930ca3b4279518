/*
 * Hosts four settings panels (text, font, size, color) behind a row of tab buttons, using two
 * static maps from SettingType to a panel id and a button id. showSetting opens the dialog,
 * selects the matching tab, shows only that panel, and repaints the color tab button from the
 * color saved in preferences. Tab clicks switch panels. Close, back and stop hide every panel
 * through setInvisibleExcept(View.NO_ID). That call also tells each panel its new visibility, so
 * the dialog reopens with no stale panel. setPurchaseItem passes a newly unlocked item to the font
 * or color panel.
 */
package net.welvenex.typedrawing.popup.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.db.PreferenceManager;
import net.welvenex.typedrawing.settings.SettingsBaseRelativeLayout;
import net.welvenex.typedrawing.settings.color.HSVColor;
import net.welvenex.typedrawing.utils.ItemPackage;
import net.welvenex.typedrawing.utils.SettingsUtil;
import net.welvenex.typedrawing.utils.color.ColorUtil;
import net.welvenex.typedrawing.utils.color.RandomColor;
import net.welvenex.typedrawing.utils.color.RandomColorPackageManager;
import net.welvenex.typedrawing.view.ColorImageButton;

// 통합 setting popup.
public class SettingsPopup extends PopupBase implements View.OnClickListener {

    private static final String TAG = SettingsPopup.class.getSimpleName();

    // 각 settings view의 resource id를 저장하는 hash map.
    private static HashMap<Enum, Integer> typeResIdMap = new HashMap<Enum, Integer>() {{
        // The Color type maps to the background color panel, which onClick also shows for the
        // color tab.
        put(SettingsUtil.SettingType.Text, R.id.text_setting);
        put(SettingsUtil.SettingType.Font, R.id.font_setting);
        put(SettingsUtil.SettingType.Size, R.id.size_setting);
        put(SettingsUtil.SettingType.Color, R.id.bg_color_setting);
    }};

    /**
     * Maps each SettingType to its tab button; setSelected walks these values to mark exactly one
     * button.
     */
    private static HashMap<Enum, Integer> buttonsResIdMap = new HashMap<Enum, Integer>() {{
        put(SettingsUtil.SettingType.Text, R.id.text);
        put(SettingsUtil.SettingType.Font, R.id.font);
        put(SettingsUtil.SettingType.Size, R.id.size);
        put(SettingsUtil.SettingType.Color, R.id.color);
    }};

    /**
     * Kept as the context for preference reads and for the random color package manager.
     */
    private Activity activity;

    public SettingsPopup(Activity activity) {
        super(activity);
        this.activity = activity;

        // The layout is set in the constructor, so buttons and panels can be looked up from here
        // on.
        setContentView(R.layout.popup_settings);

        // popup dialog에 clickListener 설정.
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.text).setOnClickListener(this);
        findViewById(R.id.font).setOnClickListener(this);
        findViewById(R.id.size).setOnClickListener(this);
        findViewById(R.id.color).setOnClickListener(this);
    }

    // show this popup dialog and select corresponding setting menu.
    public void showSetting(SettingsUtil.SettingType settingType) {
        show();

        // For example, SettingType.Font selects R.id.font and leaves R.id.font_setting as the only
        // visible panel.
        setSelected(buttonsResIdMap.get(settingType));
        setInvisibleExcept(typeResIdMap.get(settingType));

        //select된 color data refresh.
        float colorHue = PreferenceManager.getFloatPref(activity, "color_hue");
        float colorSaturation = PreferenceManager.getFloatPref(activity, "color_saturation");
        float colorBrightness = PreferenceManager.getFloatPref(activity, "color_brightness");
        int colorType = PreferenceManager.getIntPref(activity, "color_type");
        String randomColorPackageName = PreferenceManager.getStringPref(activity, "random_color_package");
        String colorName = PreferenceManager.getStringPref(activity, "random_color_name");

        ColorImageButton colorButton = (ColorImageButton) findViewById(R.id.color);
        ArrayList<HSVColor> colors;

        // A Random color type takes its colors from the stored package and color name. Any other
        // type builds a one-element list from the three stored HSV floats.
        if (ColorUtil.ColorType.getType(colorType) == ColorUtil.ColorType.Random) {
            RandomColorPackageManager randomColorPackageManager = RandomColorPackageManager.getInstance(activity);
            RandomColor randomColor = randomColorPackageManager.getRandomColor(randomColorPackageName, colorName);
            colors = randomColor.getColors();
        } else {
            colors = new ArrayList<>();
            colors.add(new HSVColor(colorHue, colorSaturation, colorBrightness));
        }
        // The type is passed along with the list so the button can draw a single color or a random
        // set.
        colorButton.setColors(ColorUtil.ColorType.getType(colorType), colors);
    }

    public void setPurchaseItem(ItemPackage itemPackage) {
        SettingsBaseRelativeLayout settingsView = null;
        // Only Font and Color items reach a panel. Any other item type leaves settingsView null,
        // and nothing is updated.
        switch (itemPackage.getItemType()) {
            case Font:
                settingsView = (SettingsBaseRelativeLayout) findViewById(typeResIdMap.get(SettingsUtil.SettingType.Font));
                break;
            case Color:
                settingsView = (SettingsBaseRelativeLayout) findViewById(typeResIdMap.get(SettingsUtil.SettingType.Color));
                break;
        }

        if (settingsView != null)
            settingsView.setNewItemOpened(itemPackage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // soft keyboard는 항상 숨김.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onBackPressed() {
        // 기존 setting menu를 닫고 돌아와야 하므로,
        // 다시 open 됐을 때를 대비해서 setInvisibleExcept()를 불러준다.
        setInvisibleExcept(View.NO_ID);
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // Stop also follows close and back, so panels can get the INVISIBLE notification more than
        // once per closing.
        setInvisibleExcept(View.NO_ID);
        super.onStop();
    }

    // button click 처리.
    @Override
    public void onClick(View v) {
        // These tab-to-panel pairs repeat the pairings in the two static maps, so a new tab needs
        // an entry in both places.
        switch (v.getId()) {
            case R.id.text:
                setSelected(v.getId());
                setInvisibleExcept(R.id.text_setting);
                break;
            case R.id.font:
                setSelected(v.getId());
                setInvisibleExcept(R.id.font_setting);
                break;
            case R.id.size:
                setSelected(v.getId());
                setInvisibleExcept(R.id.size_setting);
                break;
            case R.id.color:
                setSelected(v.getId());
                setInvisibleExcept(R.id.bg_color_setting);
                break;
            // Hiding the panels before dismiss gives each one its INVISIBLE notification while the
            // dialog is still up.
            case R.id.close:
                setInvisibleExcept(View.NO_ID);
                dismiss();
                break;
        }
    }

    // select setting type. (button)
    private void setSelected(int selectedViewResId) {
        // If no button id matches, for example with View.NO_ID, every button ends up unselected.
        // Ids whose view is absent are skipped.
        Collection<Integer> viewIds = buttonsResIdMap.values();
        for (int viewId : viewIds) {
            View view = findViewById(viewId);

            if (view == null)
                continue;

            if (viewId == selectedViewResId)
                view.setSelected(true);
            else
                view.setSelected(false);
        }
    }

    // hide setting views except the given one.
    private void setInvisibleExcept(int exceptViewId) {
        // The panels are set INVISIBLE, not GONE, so they keep their layout space. Passing
        // View.NO_ID (-1) hides all of them because no generated resource id equals it. Every id
        // in typeResIdMap must belong to a SettingsBaseRelativeLayout, or the cast fails.
        Collection<Integer> viewIds = typeResIdMap.values();
        for (int viewId : viewIds) {
            SettingsBaseRelativeLayout view = (SettingsBaseRelativeLayout) findViewById(viewId);

            if (view == null)
                continue;

            if (viewId == exceptViewId) {
                view.setVisibility(View.VISIBLE);
                view.doSomethingWhenViewStateChanged(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
                view.doSomethingWhenViewStateChanged(View.INVISIBLE);
            }
        }
    }
}
