// Stand-in for Google Mobile Ads' AdListener (the ads library is not served here).
// Answers: the callbacks an ad reports; each does nothing unless overridden.
package com.google.android.gms.ads;

/**
 * Receives the events of an ad. With the stand-in only onAdFailedToLoad is ever called.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
