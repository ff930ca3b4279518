package net.welvenex.typedrawing.popup.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the activities shown as a dialog over their caller (the manifest gives them a dialog
 * theme). Like PopupBase, the window has no title and a transparent background, so only the
 * content view shows. Subclasses call super.onCreate before setContentView.
 */
public abstract class BaseDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
