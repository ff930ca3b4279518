/*
 * Popup offering two background choices for emailing the drawing, which closes after any click.
 * Choosing the original background builds an ACTION_SEND intent for the current work's
 * TypeDrawing.png. It finds that file through the work id stored in preferences and hands the
 * intent to the system chooser, so the user picks which app sends it.
 */
package net.welvenex.typedrawing.popup.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.TypeDrawingApplication;
import net.welvenex.typedrawing.db.PreferenceManager;

public class EmailPopup extends PopupBase implements View.OnClickListener {
    /**
     * Kept because sendEmail needs a Context to read preferences and start the chooser.
     */
    private Context context;
    public EmailPopup(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.popup_email);
        findViewById(R.id.original_background).setOnClickListener(this);
        findViewById(R.id.transparent_background).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.original_background: {
                sendEmail(true);
                break;
            }
            case R.id.transparent_background: {
                sendEmail(false);
                break;
            }
            default:
                break;
        }
        // Dismisses after every click, including views whose ids match no case.
        dismiss();
    }

    private void sendEmail(boolean sustainBackgroundColor) {
        if (sustainBackgroundColor) {
        /* Get Last Captured Image */
            String workId = PreferenceManager.getStringPref(context, "current_drawing_work_id");
            File file = new File(TypeDrawingApplication.getApplicationDataDir() + "/" + workId + "/" + "TypeDrawing.png");
            // A file URI gives the receiving app the PNG's path directly.
            Uri uri = Uri.fromFile(file);

        /* Create the Intent */
            Intent sendIntent = new Intent(Intent.ACTION_SEND);

        /* Fill it with Data */
            sendIntent.setType("image/png");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Type Drawing");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Enjoy drawing");
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

        /* Send it off to the Activity-Chooser */
            context.startActivity(Intent.createChooser(sendIntent, "Email:"));
        }
    }
}
