// Stand-in for AdColony's AdColonyVideoAd (the AdColony SDK is not served here).
// Answers: show() plays nothing and reports an unfilled attempt to the listener.
package com.jirbo.adcolony;

/**
 * A video ad for one zone. No video is ever available.
 */
public class AdColonyVideoAd extends AdColonyAd {

    private AdColonyAdListener listener;

    public AdColonyVideoAd(String zoneId) {
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Nothing is played: the attempt finishes at once as not shown (no fill).
     */
    public void show() {
        if (listener != null) {
            listener.onAdColonyAdAttemptFinished(this);
        }
    }
}
