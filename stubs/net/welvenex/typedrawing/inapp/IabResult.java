// Stand-in for the Google Play billing helper's IabResult (Play billing is not served here).
// Answers: whether a billing call succeeded, with its message.
package net.welvenex.typedrawing.inapp;

/**
 * The outcome of a billing call. Response 0 is success, anything else a failure.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
