/*
 * Shows the splash layout and opens HomeActivity after at most five seconds. On the first run,
 * when the database holds no drawing works, it creates one with a timestamp id and its own
 * directory. It then writes a full-screen bitmap as a transparent PNG, fills it with a background
 * color and writes it again, and finally makes two smaller copies; fileSaveState moves each save
 * callback on to the next stage. Billing setup runs alongside and, after an inventory query,
 * requests the color and font package managers. The timer and the last save both call
 * buildPackageMapAndStartActivity, whose flag lets only the first call open HomeActivity.
 */
package net.welvenex.typedrawing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.welvenex.typedrawing.bitmaputil.BitmapUtil;
import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.db.DrawingWorkItem;
import net.welvenex.typedrawing.db.PreferenceManager;
import net.welvenex.typedrawing.inapp.InAppBillingManager;
import net.welvenex.typedrawing.settings.color.ReadOnlyHSVColor;
import net.welvenex.typedrawing.utils.AsyncBitmapFileWriter;
import net.welvenex.typedrawing.utils.BmpWriteState;
import net.welvenex.typedrawing.utils.color.RandomColorPackageManager;
import net.welvenex.typedrawing.utils.font.FontPackageManager;

public class IntroActivity extends Activity
        implements InAppBillingManager.OnSetupCompleteListener,
        InAppBillingManager.QueryInventoryCompleteListener,
        AsyncBitmapFileWriter.FileSaveCompleteListener {
    private static final String TAG = IntroActivity.class.getSimpleName();
    /**
     * Starts true so that on launches with existing works the timer may leave early; only the
     * first-run branch clears it, and the end of the save chain sets it back.
     */
    private boolean initDone = true;
    private InAppBillingManager inAppBillingManager;
    private boolean activityAlreadyStarted = false;
    private Bitmap bitmap;
    private Canvas canvas;
    private String drawingWorkDir;
    private BmpWriteState.State fileSaveState = BmpWriteState.State.OriginalImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // First run only: a work is created and its files are written, and until that chain ends
        // the timer cannot leave early.
        if (DBManager.getInstance(this).getAllDrawingWorkItem().size() == 0) {
            initDone = false;
            Date nowDate = new Date();
            // The id has second precision, so two works created within the same second would get
            // the same id and directory.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmss");
            String workId = simpleDateFormat.format(nowDate);
            DBManager.getInstance(IntroActivity.this).addDrawingWork(new DrawingWorkItem(workId));
            drawingWorkDir = TypeDrawingApplication.getApplicationDataDir() + "/" + workId;
            new File(drawingWorkDir).mkdir();
            PreferenceManager.setStringPref(IntroActivity.this, "current_drawing_work_id", drawingWorkDir);
            // A full-screen ARGB_8888 bitmap whose pixels start transparent; the same bitmap and
            // canvas are reused for the later filled write.
            bitmap = Bitmap.createBitmap(TypeDrawingApplication.getWidthPixels(), TypeDrawingApplication.getHeightPixels(),
                    Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(Color.argb(0x0, 0x0, 0x0, 0x0));
            fileSaveState = BmpWriteState.State.OriginalImage;
            new AsyncBitmapFileWriter(IntroActivity.this).execute(
                    new AsyncBitmapFileWriter.TaskParam(bitmap, drawingWorkDir + "/TypeDrawing(Alpha).png", false));
        }
        initBilling();

        timer.start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Once the splash is gone, neither the timer nor the last file save opens HomeActivity.
        timer.cancel();
        activityAlreadyStarted = true;
        inAppBillingManager.dispose();
    }

    private void initBilling() {
        inAppBillingManager = new InAppBillingManager(this);
        inAppBillingManager.setOnSetupCompletionListener(this);
        inAppBillingManager.setOnQueryInventoryCompleteListener(this);
        inAppBillingManager.setup();
    }

    @Override
    public void onSetupComplete(boolean result) {
        if (result) {
            inAppBillingManager.queryInventory();
        }
    }

    @Override
    public void onQueryInventoryCompleted(boolean result) {
        // Both getInstance calls are made only for their effect; the returned singletons are
        // discarded.
        RandomColorPackageManager.getInstance(IntroActivity.this);
        FontPackageManager.getInstance(IntroActivity.this);
    }

    /**
     * Runs for five seconds with a tick every 500 ms; when setup is done, the first tick reporting
     * under 3000 ms left, about two and a half seconds in, ends the splash early, otherwise
     * onFinish does it at five seconds.
     */
    private CountDownTimer timer = new CountDownTimer(5 * 1000, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (initDone && millisUntilFinished < 3 * 1000) {
                this.cancel();
                buildPackageMapAndStartActivity();
            }
        }

        @Override
        public void onFinish() {
            buildPackageMapAndStartActivity();
        }
    };

    /**
     * Reached from both timer callbacks and the save callback; synchronized plus the flag make the
     * body run at most once, and finish() removes the splash from the back stack.
     */
    private synchronized void buildPackageMapAndStartActivity() {
        if (activityAlreadyStarted == false) {
            activityAlreadyStarted = true;
            RandomColorPackageManager.getInstance(IntroActivity.this);
            FontPackageManager.getInstance(IntroActivity.this);
    
            Intent intent = new Intent(IntroActivity.this, HomeActivity.class);
            startActivity(intent);
            IntroActivity.this.finish();
        }
    }

    @Override
    public void onFileSaveCompleted(boolean result) {
        switch (fileSaveState) {
            case OriginalImage:
                // The fill color is the background of a DrawingWorkItem built with id "0", drawn
                // with alpha 0xFF so it covers every transparent pixel.
                ReadOnlyHSVColor color = new DrawingWorkItem("0").getBgColor();
                canvas.drawColor(Color.HSVToColor(0xFF, new float[]{
                        color.getHue(), color.getSaturation(), color.getBrightness()}));

                new AsyncBitmapFileWriter(IntroActivity.this).execute(
                        new AsyncBitmapFileWriter.TaskParam(bitmap, drawingWorkDir + "/TypeDrawing.png", true));
                fileSaveState = BmpWriteState.State.MergedImage;
                break;
            case MergedImage:
                // Both copies are made from the filled image, at widths of 20% and 70% of the
                // screen width, truncated: a 1080-pixel-wide screen gives 216 and 756.
                BitmapUtil.nativeResizeImage(drawingWorkDir + "/TypeDrawing.png",
                        drawingWorkDir + "/Thumbnail.png", (int) (TypeDrawingApplication.getWidthPixels() * 0.2f));
                BitmapUtil.nativeResizeImage(drawingWorkDir + "/TypeDrawing.png",
                        drawingWorkDir + "/Gallery.png", (int) (TypeDrawingApplication.getWidthPixels() * 0.7f));
                buildPackageMapAndStartActivity();

                // activityAlreadyStarted is already true by now, so later timer ticks that pass
                // the initDone check start nothing.
                initDone = true;
                break;
            default:
                break;
        }
    }
}
