/*
 * Shows a text message in a popup that closes itself after a delay, 1500 ms by default. Set the
 * text and delay first; show() then starts a countdown whose finish calls dismiss().
 */
package net.welvenex.typedrawing.popup.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

public class SelfDismissPopup extends PopupBase {

    /**
     * Delay in milliseconds. It is read only when show() builds the timer, so a change takes
     * effect at the next show.
     */
    private int dismissTime = 1500;
    private String text;
    private CountDownTimer countDownTimer;

    public SelfDismissPopup(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The text is read only here, when the content view is created, so setText belongs before
        // the first show.
        TextView textView = new TextView(getContext());
        textView.setText(text);

        setContentView(textView);
    }

    public void setDismissTimer(int dismissTime) {
        this.dismissTime = dismissTime;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void show() {
        super.show();

        // The 500 ms ticks do nothing; only onFinish matters.
        countDownTimer = new CountDownTimer(dismissTime, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        countDownTimer.start();
    }

    /** Dismissing the popup, early or not, stops its timer, so it cannot dismiss a later show. */
    @Override
    protected void onStop() {
        super.onStop();
        countDownTimer.cancel();
    }
}
