// Stand-in for Google Mobile Ads' AdRequest (the ads library is not served here).
// Answers: an empty request; no ad server is ever asked.
package com.google.android.gms.ads;

/**
 * A request for an ad. It carries nothing, because no ad server is reached.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
