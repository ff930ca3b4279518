/*
 * Hosts the drawing canvas and its settings dialogs, and sends the canvas result back to the
 * caller. Every popup reports to onDismiss, which either applies the popup's confirmed result to
 * the canvas container or opens the next popup. Pressing back starts saveWork, and the activity
 * finishes with RESULT_OK only when the container calls onSaveCompleted. Font and color package
 * purchase state is refreshed on each resume and pushed into the settings popup.
 */
package net.welvenex.typedrawing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.Set;

import net.welvenex.typedrawing.drawing.CanvasMainContainer;
import net.welvenex.typedrawing.popup.dialog.BGColorSettingPopup;
import net.welvenex.typedrawing.popup.dialog.ClearCanvasPopup;
import net.welvenex.typedrawing.popup.dialog.MoreSettingsPopup;
import net.welvenex.typedrawing.popup.dialog.PhotoCropPopup;
import net.welvenex.typedrawing.popup.dialog.SettingsPopup;
import net.welvenex.typedrawing.utils.ActivityRequestCode;
import net.welvenex.typedrawing.utils.RecycleUtil;
import net.welvenex.typedrawing.utils.color.RandomColorPackage;
import net.welvenex.typedrawing.utils.color.RandomColorPackageManager;
import net.welvenex.typedrawing.utils.font.FontPackage;
import net.welvenex.typedrawing.utils.font.FontPackageManager;

public class CanvasMainActivity extends Activity
        implements CanvasMainContainer.OnSaveCompleteListener, DialogInterface.OnDismissListener {

    private final static String TAG = CanvasMainActivity.class.getSimpleName();

    private CanvasMainContainer canvasMainContainer;
    private SettingsPopup settingsPopup;
    private MoreSettingsPopup moreSettingsPopup;
    private BGColorSettingPopup bgColorSettingPopup;
    private ClearCanvasPopup clearCanvasPopup;
    private PhotoCropPopup photoCropPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Purchase validation for both package managers is refreshed before the layout and popups
        // are built.
        FontPackageManager.getInstance(this).refreshValidation();
        RandomColorPackageManager.getInstance(this).refreshValidation();

        setContentView(R.layout.activity_canvas_main);

        canvasMainContainer = (CanvasMainContainer) findViewById(R.id.root_view_group);
        canvasMainContainer.setOnSaveCompleteListener(this);

        // The settings and more-settings popups are handed to the container so it can open them.
        // The other three popups are opened only from onDismiss.
        settingsPopup = new SettingsPopup(this);
        settingsPopup.setOnDismissListener(this);
        canvasMainContainer.setSettingsPopup(settingsPopup);

        moreSettingsPopup = new MoreSettingsPopup(this);
        moreSettingsPopup.setOnDismissListener(this);
        canvasMainContainer.setMoreSettingsPopup(moreSettingsPopup);

        bgColorSettingPopup = new BGColorSettingPopup(this);
        bgColorSettingPopup.setOnDismissListener(this);

        photoCropPopup = new PhotoCropPopup(this);
        photoCropPopup.setOnDismissListener(this);

        clearCanvasPopup = new ClearCanvasPopup(this);
        clearCanvasPopup.setOnDismissListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Update item purchase validation and update views
        FontPackageManager.getInstance(this).updateValidation();
        RandomColorPackageManager.getInstance(this).updateValidation();
        updateUIByValidation();
    }

    /**
     * Pushes every font package and every random color package in the purchase maps into the
     * settings popup, so its items match the current validation.
     */
    private void updateUIByValidation() {
        Set<Map.Entry<String, FontPackage>> fontEntrySet = FontPackageManager.getInstance(this).getPurchasePackageMap().entrySet();
        for (Map.Entry<String, FontPackage> entry : fontEntrySet) {
            FontPackage fontPackage = entry.getValue();
            settingsPopup.setPurchaseItem(fontPackage);
        }

        Set<Map.Entry<String, RandomColorPackage>> colorEntrySet = RandomColorPackageManager.getInstance(this).getPurchasePackageMap().entrySet();
        for (Map.Entry<String, RandomColorPackage> entry : colorEntrySet) {
            RandomColorPackage colorPackage = entry.getValue();
            settingsPopup.setPurchaseItem(colorPackage);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly. The container saves first and then calls
        // onSaveCompleted.
        canvasMainContainer.saveWork();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Ad and purchase results need no handling here, because onResume refreshes validation
            // after they return.
            case ActivityRequestCode.INTERSTITIAL_AD_REQUEST_CODE:
            case ActivityRequestCode.ITEM_PURCHASE_REQUEST_CODE:
                break;
            case ActivityRequestCode.IMPORT_PHOTO_REQUEST_CODE:
                // A result without data or without a Uri leaves the background unchanged.
                // Otherwise the crop popup gets the photo and the screen size in pixels.
                if (data != null && data.getData() != null) {
                    photoCropPopup.setPhotoProperty(data.getData(), TypeDrawingApplication.getWidthPixels(), TypeDrawingApplication.getHeightPixels());
                    photoCropPopup.show();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The container is torn down first, then the view tree is recycled, and then a garbage
        // collection is requested.
        canvasMainContainer.onDestroy();
        RecycleUtil.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void onSaveCompleted() {
        // Reached after a save completes, so the caller always sees RESULT_OK when the user leaves
        // by back.
        setResult(Activity.RESULT_OK);
        finish();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissed dialogs are matched by identity against the fields, so each popup instance
        // must be the one created in onCreate.
        if (dialog == settingsPopup) {
            canvasMainContainer.resetTextDrawingProperty();
        } else if (dialog == this.moreSettingsPopup) {
            MoreSettingsPopup moreSettingsPopup = (MoreSettingsPopup) dialog;
            // The more-settings popup only chooses which popup opens next; the BgColor and
            // ClearCanvas choices open theirs, and any other choice does nothing.
            switch (moreSettingsPopup.getSettingType()) {
                case BgColor:
                    bgColorSettingPopup.show();
                    break;
                case ClearCanvas:
                    clearCanvasPopup.show();
                    break;
                default:
                    break;
            }
        } else if (dialog == clearCanvasPopup) {
            // The clear, photo and background-color popups change the canvas only when getResult
            // is true.
            if (clearCanvasPopup.getResult()) {
                canvasMainContainer.clearCanvas();
            }
        } else if (dialog == photoCropPopup) {
            if (photoCropPopup.getResult()) {
                canvasMainContainer.resetBackgroundPhoto();
            }
        } else if (dialog == bgColorSettingPopup) {
            if (bgColorSettingPopup.getResult()) {
                canvasMainContainer.resetBackgroundColor();
            }
        }
    }
}
