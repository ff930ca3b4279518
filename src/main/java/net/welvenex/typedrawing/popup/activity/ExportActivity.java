/*
 * Dialog-style screen that saves the current drawing's PNG into the gallery directory or opens a
 * share popup. The save button looks up the current work id in preferences to find the PNG and
 * builds a timestamped destination name. Paid users get a background file copy; other users get a
 * watermarked copy, written before the click handler returns. Both save paths end with the same
 * steps: the new file is handed to the media scanner, the result is set to RESULT_OK and the
 * activity finishes. For the background copy, these steps run in the copy-complete callback.
 */
package net.welvenex.typedrawing.popup.activity;

import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.TypeDrawingApplication;
import net.welvenex.typedrawing.bitmaputil.BitmapUtil;
import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.db.PreferenceManager;
import net.welvenex.typedrawing.popup.dialog.DeleteDrawingPopup;
import net.welvenex.typedrawing.popup.dialog.EmailPopup;
import net.welvenex.typedrawing.popup.dialog.SharePopup;
import net.welvenex.typedrawing.utils.FileUtil;

public class ExportActivity extends BaseDialogActivity implements View.OnClickListener, DialogInterface.OnDismissListener, FileUtil.AsyncFileCopy.FileCopyCompleteListener {
    private DeleteDrawingPopup deleteDrawingPopup;
    private EmailPopup emailPopup;
    private SharePopup sharePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);

        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);

        deleteDrawingPopup = new DeleteDrawingPopup(this);
        deleteDrawingPopup.setOnDismissListener(this);

        emailPopup = new EmailPopup(this);

        sharePopup = new SharePopup(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save: {
                String workId = PreferenceManager.getStringPref(this, "current_drawing_work_id");
                // The source is <data dir>/<work id>/TypeDrawing.png, the PNG kept in the current
                // work's folder.
                final File src = new File(TypeDrawingApplication.getApplicationDataDir() + "/" + workId + "/" + "TypeDrawing.png");
                final Date now = new Date();
                SimpleDateFormat fileDateTimeFormat = new SimpleDateFormat("yyMMddHHmmss");
                // The extension is stripped and the timestamp appended, giving TypeDrawing_ plus
                // twelve digits (two each for year, month, day, hour, minute and second). Saves in
                // different seconds get distinct names, but two saves in the same second produce
                // the same destination.
                final String dst = TypeDrawingApplication.getGalleryDir() + "/" + "TypeDrawing.png".substring(0, "TypeDrawing.png".lastIndexOf(".")) + "_" + fileDateTimeFormat.format(now) + ".png";
                // Paid path: the copy runs in the background, and the scan and finish steps wait
                // for onFileSaveCompleted.
                if (DBManager.getInstance(ExportActivity.this).isPaidUser()) {
                    new FileUtil.AsyncFileCopy(ExportActivity.this, src, new File(dst)).execute();
                }
                else {
                    // Free users get a watermarked copy
                    BitmapUtil.addWaterMarkAndSave(ExportActivity.this, src.getAbsolutePath(), R.drawable.typedrawing_watermark, dst);
                    // Registers the new file with the media scanner so gallery apps can list it
                    // without a full rescan.
                    MediaScannerConnection.scanFile(ExportActivity.this, new String[]{dst}, null, null);
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            }
            case R.id.share: {
                sharePopup.show();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == this.deleteDrawingPopup) {

        }
    }

    @Override
    public void onFileSaveCompleted(FileUtil.AsyncFileCopy asyncInstance) {
        // Callback from the background copy: runs the same scan, result and finish steps as the
        // watermark path, using the copy's destination file.
        MediaScannerConnection.scanFile(ExportActivity.this, new String[]{asyncInstance.getDst().getAbsolutePath()}, null, null);
        setResult(RESULT_OK);
        finish();
    }
}
