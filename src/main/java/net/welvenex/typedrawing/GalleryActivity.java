/*
 * Shows the saved drawings in a swipeable pager and lets the user share, export, delete or reopen
 * the drawing on the current page. The list comes from the database and is filtered by
 * DrawingWorkUtil validity; currentWorkId follows the selected page and is written to a preference
 * before export or canvas is started. refreshCallerActivity records whether a canvas edit returned
 * RESULT_OK and decides the result this activity reports on exit. A banner ad loads unless the pro
 * bundle or the ad-removal item has been purchased.
 */
package net.welvenex.typedrawing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import net.welvenex.typedrawing.bitmaputil.BitmapUtil;
import net.welvenex.typedrawing.bitmaputil.ImageWorker;
import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.db.DrawingWorkItem;
import net.welvenex.typedrawing.db.PreferenceManager;
import net.welvenex.typedrawing.drawing.DrawingWorkUtil;
import net.welvenex.typedrawing.fragment.ImageDetailFragment;
import net.welvenex.typedrawing.library.DeclareView;
import net.welvenex.typedrawing.library.ViewMapper;
import net.welvenex.typedrawing.popup.activity.ExportActivity;
import net.welvenex.typedrawing.popup.dialog.DeleteDrawingPopup;
import net.welvenex.typedrawing.utils.ActivityRequestCode;
import net.welvenex.typedrawing.utils.FileUtil;
import net.welvenex.typedrawing.utils.ImageShareUtil;
import net.welvenex.typedrawing.utils.ItemPackage;
import net.welvenex.typedrawing.utils.RecycleUtil;

public class GalleryActivity extends FragmentActivity
        implements View.OnClickListener, ViewPager.OnPageChangeListener, DialogInterface.OnDismissListener {

    private final static String TAG = GalleryActivity.class.getSimpleName();

    /**
     * The fields annotated with DeclareView are bound by ViewMapper.mapLayout in onCreate, after
     * setContentView.
     */
    @DeclareView(id = R.id.view_pager)
    private ViewPager viewPager;

    @DeclareView(id = R.id.share, click = "this")
    private View share;

    @DeclareView(id = R.id.facebook_share, click = "this")
    private View facebookShare;

    @DeclareView(id = R.id.delete, click = "this")
    private View delete;

    @DeclareView(id = R.id.back, click = "this")
    private View back;

    @DeclareView(id = R.id.file_save_complete_indicator)
    private TextView fileSaveCompleteIndicator;

    /**
     * A 2000 ms fade with fillAfter, so the save indicator stays faded out after the animation
     * ends.
     */
    private Animation fadeOutAnimation;

    /**
     * Replaced, not refilled, by loadWorkItems. The adapter reads its count and paths directly
     * from this list.
     */
    private ArrayList<DrawingWorkItem> drawingWorkItemList = new ArrayList<>();
    private ImagePagerAdapter imageAdapter;
    private ImageWorker imageWorker;
    private String currentWorkId;
    /**
     * The page fragment last tapped for editing. ImagePagerAdapter uses it to decide which page to
     * rebuild.
     */
    private ImageDetailFragment currentFragment;
    /**
     * Set true by a canvas RESULT_OK; cleared by any other non-export result.
     */
    private boolean refreshCallerActivity = false;
    private DeleteDrawingPopup deleteDrawingPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ViewMapper.mapLayout(this, getWindow().getDecorView());
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_alpha);
        fadeOutAnimation.setAnimationListener(null);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setDuration(2000);

        // currentWorkId must be read before the adapter is set up, because initViewPagerAdapter
        // looks up its page index.
        currentWorkId = PreferenceManager.getStringPref(this, "current_drawing_work_id");
        loadWorkItems();
        initViewPagerAdapter();

        imageWorker = new ImageWorker(this);
        imageWorker.setLoadingBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gallery_drawing_shadow));

        deleteDrawingPopup = new DeleteDrawingPopup(this);
        deleteDrawingPopup.setOnDismissListener(this);

        ItemPackage proPack = DBManager.getInstance(this).getInventoryItem("pro_bundle");
        ItemPackage removeAdPack = DBManager.getInstance(this).getInventoryItem("remove_advertisement");
        // The ad loads only when neither the pro bundle nor the ad-removal item is purchased.
        if (!(proPack.isPurchaseProBundle() || removeAdPack.isPurchase())) {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    public ImageWorker getImageWorker() {
        return imageWorker;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ItemPackage proPack = DBManager.getInstance(this).getInventoryItem("pro_bundle");
        ItemPackage removeAdPack = DBManager.getInstance(this).getInventoryItem("remove_advertisement");
        // Rechecked on every resume so a purchase made while away hides the ad.
        if (proPack.isPurchaseProBundle() || removeAdPack.isPurchase()) {
            View adView = findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        RecycleUtil.recursiveRecycle(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    /**
     * Deletes the drawing on the current page and then moves to a neighbour. The last page moves
     * back one, and any other page moves forward one. With 3 items, deleting index 2 selects index
     * 1, and deleting index 0 also selects index 1. With a single item the activity finishes.
     */
    public void delete() {
        DBManager.getInstance(this).deleteDrawingWork(currentWorkId);
        int pageIndex = getViewPageIndexByWorkId(currentWorkId);
        if (drawingWorkItemList.size() == 1) {
            finish();
        } else if (pageIndex + 1 == drawingWorkItemList.size()) {
            currentWorkId = drawingWorkItemList.get(pageIndex - 1).getWorkId();
        } else {
            currentWorkId = drawingWorkItemList.get(pageIndex + 1).getWorkId();
        }
        // The list is reloaded from the database and the adapter is rebuilt, so the pager opens on
        // the newly chosen currentWorkId.
        loadWorkItems();
        initViewPagerAdapter();
    }

    /**
     * A new adapter is built on every call. An offscreen limit of 2 keeps two pages on each side
     * alive, and the current item is set from currentWorkId.
     */
    private void initViewPagerAdapter() {
        int pageIndex = getViewPageIndexByWorkId(currentWorkId);
        imageAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(imageAdapter);
        viewPager.setOffscreenPageLimit(2);

        int pageMargin = (int) getResources().getDimension(R.dimen.horizontal_page_margin);
        viewPager.setPageMargin(pageMargin);
        viewPager.setCurrentItem(pageIndex);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Compares ids case-insensitively. When no id matches, it returns the list size (0 for an
     * empty list).
     */
    private int getViewPageIndexByWorkId(String workId) {
        int pageIndex = 0;
        for (DrawingWorkItem work : drawingWorkItemList) {
            if (work.getWorkId().equalsIgnoreCase(workId)) {
                break;
            }
            pageIndex++;
        }
        return pageIndex;
    }

    /**
     * Uses the same case-insensitive match, and returns null when no item has the id.
     */
    private DrawingWorkItem getWorkItemById(String workId) {
        for (DrawingWorkItem work : drawingWorkItemList) {
            if (work.getWorkId().equalsIgnoreCase(workId)) {
                return work;
            }
        }
        return null;
    }

    private void loadWorkItems() {
        drawingWorkItemList = DBManager.getInstance(this).getAllDrawingWorkItem();
        Iterator<DrawingWorkItem> iterator = drawingWorkItemList.iterator();
        while (iterator.hasNext()) {
            DrawingWorkItem workItem = iterator.next();
            // Items that fail the validity check are dropped. iterator.remove is used so the list
            // can be changed during the loop.
            if (!DrawingWorkUtil.isDrawingWorkValid(workItem.getWorkId())) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                // Stores the current work id under the same preference key that onCreate reads,
                // before export starts.
                PreferenceManager.setStringPref(this, "current_drawing_work_id", currentWorkId);
                Intent intent = new Intent(this, ExportActivity.class);
                startActivityForResult(intent, ActivityRequestCode.EXPORT_REQUEST_CODE);
                System.gc();
                break;
            case R.id.back:
                // RESULT_OK is reported only if a canvas edit returned OK and no cancelled canvas
                // came after it.
                if (refreshCallerActivity) {
                    setResult(Activity.RESULT_OK);
                } else {
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
                System.gc();
                break;
            case R.id.facebook_share:
                if (ImageShareUtil.isAppInstalled(this, "facebook")) {
                    // The work's TypeDrawing.png is copied into the external cache under the same
                    // file name, after any earlier copy there is deleted.
                    String recordFilePath = TypeDrawingApplication.getApplicationDataDir() + "/"
                            + currentWorkId + "/TypeDrawing.png";
                    File sourceFile = new File(recordFilePath);
                    String fileName = sourceFile.getName();
                    String cacheDir = getExternalCacheDir().getAbsolutePath();
                    File destinationFile = new File(cacheDir, fileName);
                    if (destinationFile.exists()) {
                        destinationFile.delete();
                    }
                    // Paid users share the plain image, and everyone else shares a watermarked
                    // copy.
                    if (DBManager.getInstance(this).isPaidUser()) {
                        FileUtil.copyFile(sourceFile, destinationFile);
                    } else {
                        BitmapUtil.addWaterMarkAndSave(this, recordFilePath, R.drawable.typedrawing_watermark, destinationFile.getAbsolutePath());
                    }
                    ImageShareUtil.shareImgOnFacebook(this, destinationFile.getAbsolutePath());
                } else {
                    try {
                        // Without the app installed, this opens its store listing, and falls back
                        // to the web listing if no activity handles the market scheme.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.katana")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana")));
                    }
                }
                break;
            case R.id.delete:
                deleteDrawingPopup.show();
                break;
            default:
                // A tap on a page view tagged with its fragment opens that drawing for editing.
                if (v.getTag() instanceof ImageDetailFragment) {
                    // Remembering the fragment makes getItemPosition return POSITION_NONE for it,
                    // so this page is rebuilt with the edited image after the canvas returns.
                    currentFragment = (ImageDetailFragment) v.getTag();
                    PreferenceManager.setStringPref(GalleryActivity.this, "current_drawing_work_id", currentWorkId);
                    DrawingWorkItem workItem = getWorkItemById(currentWorkId);
                    // The item is marked dirty and saved to the database before the canvas opens
                    // on it.
                    workItem.setDirty(true);
                    DBManager.getInstance(this).updateDrawingWork(workItem);
                    Intent i = new Intent(this, CanvasMainActivity.class);
                    startActivityForResult(i, ActivityRequestCode.CANVAS_REQUEST_CODE);
                    System.gc();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Gives the same result as the back view in onClick.
        if (refreshCallerActivity) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 5 is the canvas and request 7 is export. A cancelled canvas clears
        // refreshCallerActivity; a cancelled export leaves it as it is.
        if (requestCode == ActivityRequestCode.CANVAS_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            loadWorkItems();
            // A canvas result of RESULT_OK reloads the list, and notifyDataSetChanged then
            // recreates the edited page.
            imageAdapter.notifyDataSetChanged();
            refreshCallerActivity = true;
        } else if (requestCode == ActivityRequestCode.EXPORT_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            fileSaveCompleteIndicator.setVisibility(View.VISIBLE);
            // Clearing first restarts the fade when exports finish one after another.
            fileSaveCompleteIndicator.clearAnimation();
            fileSaveCompleteIndicator.startAnimation(fadeOutAnimation);
        } else if (requestCode != ActivityRequestCode.EXPORT_REQUEST_CODE) {
            refreshCallerActivity = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentWorkId in step with the page shown, so share, delete and edit act on the
        // visible drawing.
        currentWorkId = drawingWorkItemList.get(position).getWorkId();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A state-saving fragment adapter built on drawingWorkItemList, so its count changes whenever
     * loadWorkItems replaces the list.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            ImageDetailFragment fragment = (ImageDetailFragment) object;
            // Only the fragment tagged with currentFragment reports POSITION_NONE and is
            // recreated; every other page keeps the default position.
            return fragment.getFragmentTag() == currentFragment ? POSITION_NONE : super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return drawingWorkItemList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page shows the work's Gallery.png from the application data directory.
            Fragment fragment = ImageDetailFragment.newInstance(TypeDrawingApplication.getApplicationDataDir() + "/"
                    + drawingWorkItemList.get(position).getWorkId() + "/Gallery.png");

            Log.i(TAG, "Fragment tag : " + fragment.getTag());

            return fragment;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == deleteDrawingPopup) {
            DeleteDrawingPopup popup = (DeleteDrawingPopup) dialog;
            // Deletion happens only when the user confirmed in the popup.
            if (popup.getResult()) {
                delete();
            }
        }
    }
}
