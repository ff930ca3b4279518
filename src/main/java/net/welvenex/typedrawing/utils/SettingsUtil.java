/*
 * Defines the setting categories and the extra-setting actions as enums, plus two string key
 * constants for the main and extra setting entries.
 */
package net.welvenex.typedrawing.utils;

public class SettingsUtil {

    public enum SettingType {
        Text,
        Font,
        Size,
        Color,
        More,
    }

    public enum MoreSettingType {
        None,
        BgColor,
        ImportPhoto,
        ClearCanvas,
    }

    public static final String KEY_MORE_SETTING = "more_setting";
    public static final String KEY_MAIN_SETTING = "main_setting";
}
