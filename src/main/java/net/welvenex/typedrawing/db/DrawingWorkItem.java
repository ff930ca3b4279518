/*
 * Holds one drawing's background settings as DBManager stores and loads them: color type, preset
 * index, HSV color, photo opacity and dirty flag. Lombok generates the accessors, equals, hashCode
 * and toString.
 */
package net.welvenex.typedrawing.db;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import net.welvenex.typedrawing.settings.color.HSVColor;
import net.welvenex.typedrawing.settings.color.ReadOnlyHSVColor;
import net.welvenex.typedrawing.utils.color.ColorUtil;

@Data
@ToString
@EqualsAndHashCode
public class DrawingWorkItem {
	@Getter
	@Setter
	private String workId;
	@Getter
	@Setter
	private ColorUtil.ColorType bgColorType;

	@Getter
	@Setter
	private int presetColorItem;

	@Getter
	@Setter
	private ReadOnlyHSVColor bgColor;

	@Getter
	@Setter
	private float photoOpacity;

	@Setter private boolean isDirty;

    /**
     * Defaults: preset color type, ColorUtil's default preset index, that preset's HSV values,
     * full photo opacity 1.0 and not dirty.
     */
    public DrawingWorkItem(String workId) {
		this(workId,
				ColorUtil.ColorType.Preset,
				ColorUtil.DEFAULT_BG_PRESET_COLOR_ITEM,
				new HSVColor(
						PresetColorList.PRESET_COLORS.get(ColorUtil.DEFAULT_BG_PRESET_COLOR_ITEM).getHue(),
						PresetColorList.PRESET_COLORS.get(ColorUtil.DEFAULT_BG_PRESET_COLOR_ITEM).getSaturation(),
						PresetColorList.PRESET_COLORS.get(ColorUtil.DEFAULT_BG_PRESET_COLOR_ITEM).getBrightness()), 1.0f,
				false);
	}

	public DrawingWorkItem(String workId,
						   ColorUtil.ColorType bgColorType,
						   int presetColorItem,
						   HSVColor bgColor,
						   float photoOpacity,
						   boolean isDirty) {
		this.workId = workId;
		this.bgColorType = bgColorType;
		this.presetColorItem = presetColorItem;
		// Copies the three components into a ReadOnlyHSVColor, so later changes to the passed
		// HSVColor do not reach this item.
		this.bgColor = new ReadOnlyHSVColor(bgColor.getHue(), bgColor.getSaturation(), bgColor.getBrightness());
		this.photoOpacity = photoOpacity;
		this.isDirty = isDirty;
	}

}
