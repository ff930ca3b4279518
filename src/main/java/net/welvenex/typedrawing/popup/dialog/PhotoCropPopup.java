/*
 * Popup where the user positions an imported photo inside a frame with the screen's shape, then
 * saves the framed area as Photo.png in the current work folder. setPhotoProperty loads a bitmap
 * sized to the given limits and resets the image view's transform. Touches on the crop container
 * go to TouchEventManager, which targets the image view. Done snapshots the container's drawing
 * cache and writes it in the background while a spinner shows. onFileSaveCompleted then reports
 * the outcome through setResult, frees the bitmap and dismisses. On the first layout pass, the
 * frame is resized to the screen's aspect ratio.
 */
package net.welvenex.typedrawing.popup.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.TypeDrawingApplication;
import net.welvenex.typedrawing.bitmaputil.BitmapUtil;
import net.welvenex.typedrawing.db.PreferenceManager;
import net.welvenex.typedrawing.utils.ApplicationUtils;
import net.welvenex.typedrawing.utils.AsyncBitmapFileWriter;
import net.welvenex.typedrawing.utils.TouchEventManager;

public class PhotoCropPopup extends PopupBase implements View.OnClickListener, AsyncBitmapFileWriter.FileSaveCompleteListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    private RelativeLayout photoBGContainer, photoCropContainer;
    private ImageView photoView;
    private Bitmap photoBitmap;
    private CircleProgressBar progressBarDlg;
    private TouchEventManager touchEventManager;
    public PhotoCropPopup(Context context) {
        super(context);

        progressBarDlg = new CircleProgressBar(context);
        touchEventManager = new TouchEventManager(context);
        setContentView(R.layout.popup_photo_crop);

        photoBGContainer = (RelativeLayout)findViewById(R.id.photo_bg_container);
        photoCropContainer = (RelativeLayout)findViewById(R.id.crop_photo_container);
        photoView = (ImageView)findViewById(R.id.photo_image);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        findViewById(R.id.crop_photo_container).setOnTouchListener(this);
        touchEventManager.setTargetView(photoView);
        touchEventManager.setDrawingMode(false);
        // The frame size depends on measured sizes, so it is computed in a global layout callback
        // once the container has been laid out.
        photoBGContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done: {
                progressBarDlg.show();
                String workId = PreferenceManager.getStringPref(getContext(), "current_drawing_work_id");
                // The snapshot is the crop container as drawn on screen, so the saved image holds
                // only what shows inside the frame, at the container's size.
                photoCropContainer.buildDrawingCache();
                Bitmap bitmap = photoCropContainer.getDrawingCache();
                new AsyncBitmapFileWriter(this).execute(new AsyncBitmapFileWriter.TaskParam(bitmap, TypeDrawingApplication.getApplicationDataDir() + "/" + workId + "/" + "Photo.png", true));
                break;
            }
            case R.id.cancel: {
                // Frees the photo's pixels; a false result tells the owner nothing was saved.
                if (photoBitmap != null) photoBitmap.recycle();
                this.setResult(false);
                dismiss();
                break;
            }
            default:
                break;
        }
    }

    public void setPhotoProperty(Uri photoUri, int maxWidth, int maxHeight) {
        // Frees the previous photo before loading a new one. The drawable is cleared first so the
        // view never draws a recycled bitmap.
        if (this.photoBitmap != null) {
            photoBitmap.recycle();
            photoView.setImageDrawable(null);
        }
        // BitmapUtil reads the image through the content resolver with maxWidth and maxHeight as
        // its size limits.
        this.photoBitmap = BitmapUtil.getBitmapWithOptimalSize(getContext().getContentResolver(), photoUri, maxWidth, maxHeight);
        // Scale and translation are reset so each new photo starts at scale 1 and its layout
        // position, not where the last photo was moved.
        photoView.setScaleX(1);
        photoView.setScaleY(1);
        photoView.setTranslationX(0);
        photoView.setTranslationY(0);
        photoView.setImageBitmap(photoBitmap);
    }

    @Override
    public void onFileSaveCompleted(boolean result) {
        if (!result) {
            Toast.makeText(this.getContext(), "Fail to save image", Toast.LENGTH_SHORT).show();
        }
        // Closes the spinner; setResult carries the save outcome to whoever reads getResult after
        // dismissal.
        progressBarDlg.cancel();
        setResult(result);
        photoView.setImageBitmap(null);
        photoBitmap.recycle();
        dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchEventManager.processTouchEvent(event);
        // Returning true consumes the gesture, so later move and up events keep arriving here.
        return true;
    }

    @Override
    public void onGlobalLayout() {
        int viewWidth = photoBGContainer.getWidth();
        int viewHeight = photoBGContainer.getHeight();
        int imageWidth = TypeDrawingApplication.getWidthPixels();
        int imageHeight = TypeDrawingApplication.getHeightPixels();

        // Shrink the container so it keeps the screen's aspect ratio
        float imageWHRatio = (float)imageWidth / imageHeight, viewWHRatio = (float)viewWidth / viewHeight;
        float viewXScaleFactor = 1, viewYScaleFactor = 1;
        // When the screen is relatively wider, the height is scaled down instead; one side always
        // keeps its full size.
        if (imageWHRatio > viewWHRatio) viewYScaleFactor *= viewWHRatio / imageWHRatio;
        else viewXScaleFactor *= imageWHRatio / viewWHRatio;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)photoBGContainer.getLayoutParams();
        layoutParams.width = (int)(viewWidth * viewXScaleFactor);
        layoutParams.height = (int)(viewHeight * viewYScaleFactor);
        photoBGContainer.setLayoutParams(layoutParams);
        // The listener is removed after the first pass so the frame is computed once, even though
        // setLayoutParams triggers further layout passes. Older platforms only have the
        // removeGlobalOnLayoutListener name.
        if (ApplicationUtils.hasJellyBean())
            photoBGContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else
            photoBGContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
