// Stand-in for Google Mobile Ads' AdView banner (the ads library is not served here).
// Answers: an empty view a layout can hold; loadAd never fills it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner slot. It stays empty, so with wrap_content it takes no room.
 */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad server can be reached: nothing is loaded and nothing is shown.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
