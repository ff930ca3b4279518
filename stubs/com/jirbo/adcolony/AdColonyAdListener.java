// Stand-in for AdColony's AdColonyAdListener (the AdColony SDK is not served here).
// Answers: the callbacks of one video attempt.
package com.jirbo.adcolony;

public interface AdColonyAdListener {
    void onAdColonyAdStarted(AdColonyAd ad);

    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
