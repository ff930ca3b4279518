// Stand-in for AdColony's AdColonyAd (the AdColony SDK is not served here).
// Answers: every attempt is unfilled: not shown, no fill, neither skipped nor canceled.
package com.jirbo.adcolony;

/**
 * The outcome of one video attempt. No video is ever available, so no attempt is shown.
 */
public class AdColonyAd {

    public boolean shown() {
        return false;
    }

    public boolean notShown() {
        return true;
    }

    public boolean skipped() {
        return false;
    }

    public boolean canceled() {
        return false;
    }

    public boolean noFill() {
        return true;
    }
}
