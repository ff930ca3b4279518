/*
 * Lays out a fixed grid of preset colour tiles once the view first gets its size, and routes taps
 * on tiles to subclass hooks. Tile size comes from the smaller of the per-cell width and height,
 * and the grid is centred vertically. Subclasses supply three hooks: init, which the constructor
 * calls; saveColor for a tapped tile; and setLastItemSelected, which runs on every size change to
 * mark the stored choice.
 */
package net.welvenex.typedrawing.settings.color;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.TypeDrawingApplication;
import net.welvenex.typedrawing.db.PresetColorList;
import net.welvenex.typedrawing.settings.color.preset.PresetColorItemView;

public abstract class SettingColorPreset extends RelativeLayout implements View.OnClickListener {
    protected static final int ROW = 6;
    protected static final int COLUMN = 5;
    protected static final int SPACING = 5;
    protected boolean childViewsInitDone = false;
    protected HSVColor oldColor = new HSVColor();
    protected int presetColorItem = -1;
    protected int verticalOffset = 0;
    // space: 5dp
    protected int cellSpacing = 0;

    public SettingColorPreset(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Converts the 5dp gap to pixels using the screen density.
        this.cellSpacing = (int) (SPACING * TypeDrawingApplication.getDensity());
        this.init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Splits the size left after the gaps into equal cells, e.g. w=300, h=400 and a 10px
        // spacing give 52 per column and 58 per row.
        int tileWidth = (int) ((w - (cellSpacing * (COLUMN - 1))) / (float) COLUMN);
        int tileHeight = (int) ((h - (cellSpacing * (ROW - 1))) / (float) ROW);

        // Tiles are built only on the first size change, so later resizes keep the original tile
        // size.
        if (!childViewsInitDone) {
            childViewsInitDone = true;
            // Square tiles use the smaller side, 52 in the example, so the grid is 52*6+50=362
            // tall and verticalOffset=(400-362)/2=19.
            int widthHeight = tileWidth >= tileHeight ? tileHeight : tileWidth;
            int realWidthHeight = (widthHeight * ROW) + (cellSpacing * (ROW - 1));
            verticalOffset = (h - realWidthHeight) / 2;

            this.initChildViews(widthHeight);
            // Tiles added during layout are measured only by the next layout pass.
            this.post(this::requestLayout);
        }

        this.setLastItemSelected();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    protected void initChildViews(int size) {
        int bgColor = this.getResources().getColor(R.color.popup_default_bg_color);

        for (int r = 0; r < ROW; r++) {
            int top = (size + cellSpacing) * r + verticalOffset;
            for (int c = 0; c < COLUMN; c++) {
                int left = (size + cellSpacing) * c;
                LayoutParams layoutParams = new LayoutParams(size, size);
                layoutParams.leftMargin = left;
                layoutParams.topMargin = top;

                // Tile index r*COLUMN+c runs from 0 to 29, so PRESET_COLORS needs at least
                // ROW*COLUMN entries.
                ReadOnlyHSVColor ohsvColor = PresetColorList.PRESET_COLORS.get(r * COLUMN + c);
                PresetColorItemView colorItemView = new PresetColorItemView(this.getContext(), ohsvColor);
                colorItemView.setBackgroundColor(bgColor);
                colorItemView.setPresetItem((r * COLUMN) + c);
                colorItemView.setOnClickListener(this);
                this.addView(colorItemView, layoutParams);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clears every tile's selection first, leaving saveColor to mark the tapped one.
        int childViewCount = this.getChildCount();
        for (int i = 0; i < childViewCount; i++) {
            if (this.getChildAt(i) instanceof PresetColorItemView) {
                ((PresetColorItemView) this.getChildAt(i)).setSelected(false);
            }
        }

        if (view instanceof PresetColorItemView) {
            PresetColorItemView colorItemView = (PresetColorItemView) view;
            this.saveColor(colorItemView);
        }
    }

    protected abstract void setLastItemSelected();
    protected abstract void saveColor(PresetColorItemView selPresetColorItem);
    protected abstract void init();
}
