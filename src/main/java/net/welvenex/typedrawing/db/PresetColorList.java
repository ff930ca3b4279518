/*
 * Defines a fixed palette of 30 ReadOnlyHSVColor entries as a public static list, built once when
 * the class is first initialized. The entries are added inside the instance initializer of an
 * anonymous ArrayList subclass, so each entry's list position is set by the order of the add calls
 * below.
 */
package net.welvenex.typedrawing.db;

import java.util.ArrayList;

import net.welvenex.typedrawing.settings.color.ReadOnlyHSVColor;

public class PresetColorList {

    /**
     * The numbered comments count from 1, so the first entry under "1,2,3" is at index 0 and the
     * entry labelled 30 is at index 29. Inserting or reordering an entry shifts the index of every
     * later one.
     */
    public static final ArrayList<ReadOnlyHSVColor> PRESET_COLORS = new ArrayList<ReadOnlyHSVColor>() {
        {
            // 1,2,3
            add(new ReadOnlyHSVColor(50.0f, .79f, .97f));
            add(new ReadOnlyHSVColor(40.0f, .79f, .95f));
            add(new ReadOnlyHSVColor(19.0f, .78f, .94f));

            // 4,5,6
            add(new ReadOnlyHSVColor(0.0f, .44f, .91f));
            add(new ReadOnlyHSVColor(2.0f, .8f, .78f));
            add(new ReadOnlyHSVColor(345.0f, .23f, .97f));

            // 7,8,9,10
            add(new ReadOnlyHSVColor(324.0f, .54f, .88f));
            add(new ReadOnlyHSVColor(336.0f, .61f, .64f));
            add(new ReadOnlyHSVColor(293.0f, .58f, .65f));
            add(new ReadOnlyHSVColor(275.0f, .6f, .54f));

            // 11,12,13,14
            add(new ReadOnlyHSVColor(193.0f, .33f, .93f));
            add(new ReadOnlyHSVColor(182.0f, .59f, .8f));
            add(new ReadOnlyHSVColor(214.0f, .71f, .81f));
            add(new ReadOnlyHSVColor(232.0f, .68f, .62f));

            // 15,16,17,18
            add(new ReadOnlyHSVColor(214.0f, .8f, .37f));
            add(new ReadOnlyHSVColor(87.0f, .55f, .82f));
            add(new ReadOnlyHSVColor(96.0f, .57f, .64f));
            add(new ReadOnlyHSVColor(168.0f, .87f, .57f));

            // 19,20,21,22
            add(new ReadOnlyHSVColor(77.0f, .64f, .38f));
            add(new ReadOnlyHSVColor(96.0f, .76f, .31f));
            add(new ReadOnlyHSVColor(28.0f, .2f, .91f));
            add(new ReadOnlyHSVColor(24.0f, .29f, .81f));

            // 23,24,25,26,27
            add(new ReadOnlyHSVColor(26.0f, .29f, .64f));
            add(new ReadOnlyHSVColor(29.0f, .64f, .54f));
            add(new ReadOnlyHSVColor(38.0f, .83f, .33f));
            add(new ReadOnlyHSVColor(0.0f, 0.0f, 1.0f));
            // This entry and the three after it share their first two arguments (40, .03) and
            // differ only in the third, which falls .8, .5, .3, 0.0.
            add(new ReadOnlyHSVColor(40.0f, .03f, .8f));

            // 28,29,30
            add(new ReadOnlyHSVColor(40.0f, .03f, .5f));
            add(new ReadOnlyHSVColor(40.0f, .03f, .3f));
            add(new ReadOnlyHSVColor(40.0f, .03f, 0.0f));
        }
    };

}
