// Stand-in for AdColony's AdColonyAdAvailabilityListener (the AdColony SDK is not served here).
// Answers: nothing calls it, because no video ever becomes available.
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
