/*
 * Hosts a hue/saturation picker, a brightness picker and a before/after colour view that all edit
 * one shared HSVColor. Each picker callback clamps its values, writes them into that colour and
 * pushes it to the other two views. When the finger lifts, the callback also hands the colour to
 * the subclass's saveColor. Becoming visible reloads the colour from getLastColor, and tapping the
 * comparison view restores its old colour. A one-shot global layout pass makes the hue/saturation
 * picker square when there is room.
 */
package net.welvenex.typedrawing.settings.color;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.settings.color.wheel.BrightnessPickerView;
import net.welvenex.typedrawing.settings.color.wheel.ColorDiffView;
import net.welvenex.typedrawing.settings.color.wheel.HSPickerView;
import net.welvenex.typedrawing.utils.ApplicationUtils;

public abstract class SettingColorWheel extends RelativeLayout implements HSPickerView.HSValueChangedListener,
        BrightnessPickerView.BrightnessValueChangedListener, View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = SettingColorWheel.class.getSimpleName();
    private HSPickerView hsPickerView;
    private View wheelViewContainer;
    private BrightnessPickerView brightnessPickerView;
    private ColorDiffView colorDiffView;
    /**
     * The single working colour, replaced on each show and mutated in place by every callback.
     */
    private HSVColor hsvColor = new HSVColor();

    public SettingColorWheel(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);

        View rootView = View.inflate(context, R.layout.wheel_color_setting, null);
        this.addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.wheelViewContainer = this.findViewById(R.id.layout_container);
        this.colorDiffView = (ColorDiffView) this.findViewById(R.id.color_diff_view);
        this.hsPickerView = (HSPickerView) this.findViewById(R.id.hs_picker_view);
        this.brightnessPickerView = (BrightnessPickerView) this.findViewById(R.id.value_picker_view);
        this.colorDiffView.setOnClickListener(this);
        this.hsPickerView.setHSValueChangedListener(this);
        this.brightnessPickerView.setBrightnessValueChangedListener(this);

        // The listener runs on the first layout pass and removes itself in onGlobalLayout.
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Reloads the saved colour each time the panel is shown, discarding unsaved picker state.
        if (visibility == View.VISIBLE) {
            this.hsvColor = this.getLastColor();
            this.hsPickerView.setOldColor(this.hsvColor);
            this.brightnessPickerView.setOldColor(this.hsvColor);
            this.colorDiffView.setColor(this.hsvColor);
        }
    }

    @Override
    public void onHSValueChanged(boolean actionUp, float hue, float saturation) {
        // Clamps hue to 0-360 and saturation to 0-1, e.g. a drag reporting hue -4 stores 0.
        if (hue < 0) hue = 0;
        if (hue > 360) hue = 360;
        if (saturation < 0) saturation = 0;
        if (saturation > 1) saturation = 1;
        hsvColor.setHue(hue);
        hsvColor.setSaturation(saturation);
        this.brightnessPickerView.setNewColor(hsvColor);
        this.colorDiffView.setNewColor(hsvColor);
        // saveColor runs only on actionUp, so intermediate drag positions are never saved.
        if (actionUp) this.saveColor(hsvColor);
    }

    @Override
    public void onBrightnessValueChanged(boolean actionUp, float brightness) {
        if (brightness < 0) brightness = 0;
        if (brightness > 1) brightness = 1;
        hsvColor.setBrightness(brightness);
        // Mirrors the hue path: the hue/saturation picker and diff view get the colour, and saving
        // waits for actionUp.
        this.hsPickerView.setNewColor(hsvColor);
        this.colorDiffView.setNewColor(hsvColor);
        if (actionUp) this.saveColor(hsvColor);
    }

    protected abstract void saveColor(HSVColor newColor);
    protected abstract HSVColor getLastColor();

    @Override
    public void onClick(View view) {
        if (view == this.colorDiffView) {
            // Copies the components into the shared colour rather than replacing it. It then
            // resets all three views to that colour as their new old colour and saves at once.
            HSVColor oldHSVColor = this.colorDiffView.getOldColor();
            hsvColor.setHue(oldHSVColor.getHue());
            hsvColor.setSaturation(oldHSVColor.getSaturation());
            hsvColor.setBrightness(oldHSVColor.getBrightness());
            this.hsPickerView.setOldColor(hsvColor);
            this.brightnessPickerView.setOldColor(hsvColor);
            this.colorDiffView.setColor(hsvColor);
            this.saveColor(hsvColor);
        }
    }

    @Override
    public void onGlobalLayout() {
        int width = this.getWidth();
        int height = this.getHeight();
        int containerWidth = this.wheelViewContainer.getWidth();
        int containerHeight = this.wheelViewContainer.getHeight();

        View v = this.wheelViewContainer.findViewById(R.id.hs_picker_view);
        int hsPickerViewContainerWidth = v.getWidth();
        int hsPickerViewContainerHeight = v.getHeight();

        int blankHeight = height - containerHeight;
        // Grows the picker to a square only when it is wider than tall and the blank height can
        // absorb the difference, e.g. a 300x200 picker with 150 blank becomes 300x300, while with
        // 80 blank it stays.
        if (hsPickerViewContainerWidth > hsPickerViewContainerHeight &&
                blankHeight > (hsPickerViewContainerWidth - hsPickerViewContainerHeight)) {
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.height = hsPickerViewContainerWidth;
            v.setLayoutParams(layoutParams);
        }

        // removeOnGlobalLayoutListener exists from API 16, and older releases use the deprecated
        // removeGlobalOnLayoutListener.
        if (ApplicationUtils.hasJellyBean()) {
            this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

}
