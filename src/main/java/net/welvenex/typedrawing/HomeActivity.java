/*
 * Shows the user's saved drawing works as a three-column thumbnail grid, together with ad and
 * purchase controls. onCreate decides from inventory whether to load ads, then sets up the adapter
 * and a cached ImageWorker before calling loadWorkItems, which needs that worker. loadWorkItems
 * rebuilds the shared list: it drops invalid works, evicts stale thumbnails, and pads the list
 * with nulls so the adapter can treat the first row as a logo row and the last row as a spacer.
 * Taps start a new work, open the gallery or start a purchase, and onActivityResult reloads the
 * list or applies the bought item.
 */
package net.welvenex.typedrawing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import net.welvenex.typedrawing.bitmaputil.ImageCache;
import net.welvenex.typedrawing.bitmaputil.ImageWorker;
import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.db.DrawingWorkItem;
import net.welvenex.typedrawing.db.PreferenceManager;
import net.welvenex.typedrawing.drawing.DrawingWorkUtil;
import net.welvenex.typedrawing.library.DeclareView;
import net.welvenex.typedrawing.library.ViewMapper;
import net.welvenex.typedrawing.popup.activity.ItemPurchaseActivity;
import net.welvenex.typedrawing.popup.dialog.CreditPopup;
import net.welvenex.typedrawing.popup.dialog.EventPopup;
import net.welvenex.typedrawing.popup.dialog.ProBundlePurchasePopup;
import net.welvenex.typedrawing.utils.ActivityRequestCode;
import net.welvenex.typedrawing.utils.ApplicationUtils;
import net.welvenex.typedrawing.utils.ItemPackage;
import net.welvenex.typedrawing.utils.ItemPurchaseUtil;
import net.welvenex.typedrawing.utils.color.RandomColor;
import net.welvenex.typedrawing.utils.color.RandomColorPackage;
import net.welvenex.typedrawing.utils.color.RandomColorPackageManager;
import net.welvenex.typedrawing.utils.font.Font;
import net.welvenex.typedrawing.utils.font.FontPackage;
import net.welvenex.typedrawing.utils.font.FontPackageManager;

public class HomeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = HomeActivity.class.getSimpleName();
    private static final int NUM_COLUMNS = 3;
    /**
     * Shared with ImageAdapter: after loadWorkItems it holds NUM_COLUMNS leading nulls, the works,
     * filler nulls, then NUM_COLUMNS trailing nulls.
     */
    private ArrayList<DrawingWorkItem> drawingWorkItemList = new ArrayList<DrawingWorkItem>();
    private GridView drawingWorkGridView;
    private ImageWorker imageWorker;
    private ImageAdapter imageAdapter;
    private int imageThumbSpacing;
    private CreditPopup creditPopup;
    private ProBundlePurchasePopup purchaseProBundlePopup;

    @DeclareView(id = R.id.new_work, click = "this")
    View newWork;

    @DeclareView(id = R.id.buy_pro_bundle, click = "this")
    View buyProBundle;

    @DeclareView(id = R.id.remove_ad, click = "this")
    View removeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ViewMapper.mapLayout(this, getWindow().getDecorView());

        ItemPackage proBundle = DBManager.getInstance(this).getInventoryItem("pro_bundle");
        ItemPackage removeAdItem = DBManager.getInstance(this).getInventoryItem("remove_advertisement");
        AdView adView = (AdView)findViewById(R.id.adView);
        // Load ads unless the user purchased pro bundle or ad removal
        if (!proBundle.isPurchaseProBundle() && !removeAdItem.isPurchase()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }

        if (!proBundle.isPurchaseProBundle()) {
            // Display event popup
            if (PreferenceManager.getIntPref(this, "close_event_popup") != 2)
                (new EventPopup(this)).show();
        }

        imageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_horizontal_spacing);
        imageAdapter = new ImageAdapter(this);
        imageAdapter.setNumColumns(NUM_COLUMNS);
        drawingWorkGridView = (GridView)findViewById(R.id.drawing_work_grid);
        drawingWorkGridView.setOnItemClickListener(this);
        drawingWorkGridView.setNumColumns(NUM_COLUMNS);
        drawingWorkGridView.setAdapter(imageAdapter);

        // The worker and its cache must exist before loadWorkItems runs, because that method
        // evicts thumbnails through imageWorker.getImageCache().
        imageWorker = new ImageWorker(this);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        imageWorker.addImageCache(cacheParams);

        imageWorker.setLoadingBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.home_thumbnail_shadow));

        loadWorkItems();

        // Column and item sizes depend on the grid's measured size, which is known only after
        // layout, so they are computed in the first global layout pass.
        drawingWorkGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = drawingWorkGridView.getWidth();
                // Example: width 1080 and spacing 10 give (1080 - 30) / 3 - 10 = 340.
                int columnWidth = (width - imageThumbSpacing * NUM_COLUMNS) / NUM_COLUMNS - imageThumbSpacing;
                imageAdapter.setColumnWidth(columnWidth);
                // Scales the item height by the grid's aspect ratio: with height 1500, width 1080
                // and column 340, this is 1500 * 340 / 1080 = 472 after truncation.
                int height = (int)((float)(drawingWorkGridView.getHeight() * columnWidth) / drawingWorkGridView.getWidth());
                imageAdapter.setItemHeight(height);
                // The listener removes itself, so sizes are set only once; the older
                // removeGlobalOnLayoutListener is used below Jelly Bean, where the newer method
                // does not exist.
                if (ApplicationUtils.hasJellyBean())
                    drawingWorkGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else drawingWorkGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });
        purchaseProBundlePopup = new ProBundlePurchasePopup(this);
        purchaseProBundlePopup.setItemCode("pro_bundle");

    }

    private void loadWorkItems() {
        // Load list of drawing work from DB
        drawingWorkItemList = DBManager.getInstance(this).getAllDrawingWorkItem();

        // Check validation of drawing work and delete work item if invalid work item is found.
        Iterator<DrawingWorkItem> iter = drawingWorkItemList.iterator();
        while (iter.hasNext()) {
            DrawingWorkItem workItem = iter.next();
            // An invalid work is removed from the database, its files and this list; iter.remove
            // keeps the iteration valid while deleting.
            if (!DrawingWorkUtil.isDrawingWorkValid(workItem.getWorkId())) {
                // Remove work from DB
                DBManager.getInstance(HomeActivity.this).deleteDrawingWork(workItem.getWorkId());

                // Remove work directory from storage
                String workDirPath = TypeDrawingApplication.getApplicationDataDir() + "/" + workItem.getWorkId();
                File workDir = new File(workDirPath);
                // A directory is deleted only once it is empty, so its files go first.
                File[] workFiles = workDir.listFiles();
                if (workFiles != null)
                    for (File workFile : workFiles) workFile.delete();
                workDir.delete();

                iter.remove();
            }
        }

        // Remove bitmap cache if the work item is dirty
        for (DrawingWorkItem workItem : drawingWorkItemList) {
            if (workItem.isDirty()) {
                // This key must match the one getView passes to loadImage, or the old thumbnail
                // would stay cached and be shown again.
                final String imageKey = TypeDrawingApplication.getApplicationDataDir() + "/" + workItem.getWorkId() + "/Thumbnail.png";
                imageWorker.getImageCache().removeBitmap(imageKey);

                // Refresh the flag
                workItem.setDirty(false);
                // The cleared flag is written back so the thumbnail is not evicted again on the
                // next reload.
                DBManager.getInstance(this).updateDrawingWork(workItem);
            }
        }

        // Fill the space of the grid with dummy item
        int count = getCountToFillGrid();

        // Fill first row of grid
        for (int i = 0; i < NUM_COLUMNS; i++) {
            // Each insert at index 0 shifts the works right; after the loop the first NUM_COLUMNS
            // positions are null and become the logo row.
            drawingWorkItemList.add(0, null);
        }

        // Fill middle of grid
        for (int i = 0; i < count; i++) {
            drawingWorkItemList.add(null);
        }

        // Fill last row of grid
        for (int i = 0; i < NUM_COLUMNS; i++) {
            drawingWorkItemList.add(null);
        }

        // Notifies the adapter because it reads the replaced list directly through getCount and
        // getItem.
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Inventory is re-read on every resume, so a purchase finished while this screen was in
        // the background hides the ad and purchase controls.
        ItemPackage proBundle = DBManager.getInstance(this).getInventoryItem("pro_bundle");

        // Check if the user purchased pro bundle
        if (proBundle.isPurchaseProBundle()) {
            findViewById(R.id.adView).setVisibility(View.GONE);
            findViewById(R.id.buy_pro_bundle).setVisibility(View.GONE);
            findViewById(R.id.remove_ad).setVisibility(View.GONE);
        }

        ItemPackage removeAdItem = DBManager.getInstance(this).getInventoryItem("remove_advertisement");
        if (removeAdItem.isPurchase()) {
            findViewById(R.id.adView).setVisibility(View.GONE);
            findViewById(R.id.remove_ad).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    /**
     * Adapter for displaying list of drawing work as thumbnail images.
     */
    private class ImageAdapter extends BaseAdapter {
        private static final int VIEW_TYPE_ROW_1 = 0;
        private static final int VIEW_TYPE_ROW_2 = 1;
        private static final int VIEW_TYPE_ROW_3 = 2;
        private final Context context;
        private RelativeLayout.LayoutParams imageViewLayoutParams;
        private int numColumns = 0;
        private int columnWidth = 0;
        private int itemHeight = 0;

        public ImageAdapter(Context context) {
            this.context = context;
            // Until setItemHeight runs, the height is MATCH_PARENT (-1), which makes the spacer
            // height -1 / 3 * 2 = 0.
            imageViewLayoutParams = new RelativeLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        }

        @Override
        public int getCount() {
            return drawingWorkItemList.size();
        }

        @Override
        public DrawingWorkItem getItem(int position) {
            return drawingWorkItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Only thumbnail positions get a distinct id, their index among the works; padding
            // rows all report 0.
            if (position >= numColumns && position < getCount() - numColumns)
                return position - numColumns;
            else
                return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // The boundaries follow the padding made by loadWorkItems: the first numColumns
            // positions form the top row and the last numColumns form the bottom row.
            if (position < numColumns)
                return VIEW_TYPE_ROW_1;
            else if (position >= numColumns && position < getCount() - numColumns)
                return VIEW_TYPE_ROW_2;
            else
                return VIEW_TYPE_ROW_3;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            final int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_ROW_1) {
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.home_logo_layout, null);
                    // Giving padding cells a click listener makes them clickable, so they take the
                    // tap themselves and the grid's onItemClick does not fire for them.
                    convertView.setOnClickListener(nullClickListener);
                }
                convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, AbsListView.LayoutParams.WRAP_CONTENT));

                // Position 1 is the middle cell of the three-column top row, the only one that
                // shows the logo and opens the credit popup.
                if (position == 1) {
                    if (convertView.findViewById(R.id.home_logo) != null) {
                        convertView.findViewById(R.id.home_logo).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.home_logo).setOnClickListener(homeLogoClickListener);
                    }
                }
                else {
                    if (convertView.findViewById(R.id.home_logo) != null) {
                        convertView.findViewById(R.id.home_logo).setVisibility(View.INVISIBLE);
                    }
                    // The logo's listener is set only at position 1; the other top-row cells get
                    // the empty listener with the click sound turned off.
                    convertView.setOnClickListener(nullClickListener);
                    convertView.setSoundEffectsEnabled(false);
                }
            }
            else if (viewType == VIEW_TYPE_ROW_3) {
                if (convertView == null) {
                    convertView = new View(context);
                    convertView.setOnClickListener(nullClickListener);
                    convertView.setTag(null);
                    convertView.setSoundEffectsEnabled(false);
                }
                // The bottom spacer row is two-thirds as tall as a thumbnail item.
                convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, imageViewLayoutParams.height / 3 * 2));
            }
            else {
                ImageView imageView;
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.home_grid_item, null);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(imageViewLayoutParams.width, imageViewLayoutParams.height);
                    params.width = imageViewLayoutParams.width;
                    params.height = imageViewLayoutParams.height;
                    convertView.setLayoutParams(params);

                    imageView = (ImageView)convertView.findViewById(R.id.thumb_image);
                    // The shadow alpha is set only when a view is inflated; recycled views keep
                    // it.
                    convertView.findViewById(R.id.bg_shadow).setAlpha(0.7f);
                } else {
                    imageView = (ImageView)convertView.findViewById(R.id.thumb_image);
                }

                // Recycled views may have been sized before setItemHeight changed the height, so
                // they are resized here to the current params.
                if (convertView.getLayoutParams().height != itemHeight) {
                    ViewGroup.LayoutParams params = convertView.getLayoutParams();
                    params.width = imageViewLayoutParams.width;
                    params.height = imageViewLayoutParams.height;
                    convertView.setLayoutParams(params);
                }

                DrawingWorkItem item = getItem(position);
                if (item != null) {
                    Log.i(TAG, "work id : " + item.getWorkId());
                    final String imageKey = TypeDrawingApplication.getApplicationDataDir() + "/" + item.getWorkId() + "/Thumbnail.png";
                    // The key is the thumbnail file path inside the work's directory; the worker
                    // shows its loading bitmap until the image is ready.
                    imageWorker.loadImage(imageKey, imageView);
                    convertView.setVisibility(View.VISIBLE);
                    // The tag lets onItemClick find the work, and setClickable(false) lets the tap
                    // reach the grid's item listener.
                    convertView.setTag(item);
                    convertView.setClickable(false);
                }
                else {
                    // A null entry in the middle rows is filler that completes the last row of
                    // works; it stays invisible, takes taps and makes no sound.
                    convertView.setVisibility(View.INVISIBLE);
                    convertView.setTag(null);
                    convertView.setClickable(true);
                    convertView.setOnClickListener(nullClickListener);
                    convertView.setSoundEffectsEnabled(false);
                }
            }
            return convertView;
        }

        public void setNumColumns(int numColumns) {
            this.numColumns = numColumns;
        }

        public void setColumnWidth(int columnWidth) {
            this.columnWidth = columnWidth;
        }

        public void setItemHeight(int height) {
            // Returning early on an unchanged height avoids rebuilding params and redrawing the
            // grid.
            if (itemHeight == height)
                return;
            itemHeight = height;
            imageViewLayoutParams =
                    new RelativeLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
            // Redraws the visible items so getView applies the new height to them.
            this.notifyDataSetChanged();
        }

        public int getItemHeight() {
            return itemHeight;
        }
    }

    private int getCountToFillGrid() {
        // Returns how many nulls complete the last row of works: 4 works give 3 - 1 = 2, and 3
        // works give 3 % 3 = 0 instead of a full empty row.
        int count = NUM_COLUMNS - (drawingWorkItemList.size() % NUM_COLUMNS);
        return count % NUM_COLUMNS;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_work:
                Date today = new Date();
                // The work id is the current time down to the second, such as yyMMddHHmmss, and it
                // also names the work's directory.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyMMddHHmmss");
                String workId = dateFormatter.format(today);
                DrawingWorkItem newWork = new DrawingWorkItem(workId);
                DBManager.getInstance(this).addDrawingWork(newWork);

                String workDirPath = TypeDrawingApplication.getApplicationDataDir() + "/" + workId;
                File workDir = new File(workDirPath);
                workDir.mkdir();

                // The new id is stored as the current work before the canvas activity is started.
                PreferenceManager.setStringPref(this, "current_drawing_work_id", workId);

                Intent intent = new Intent(this, CanvasMainActivity.class);
                startActivityForResult(intent, ActivityRequestCode.CANVAS_REQUEST_CODE);
                System.gc();
                break;
            case R.id.remove_ad:
                Intent removeAdIntent = new Intent(this, ItemPurchaseActivity.class);
                removeAdIntent.putExtra("item_type", ItemPurchaseUtil.ItemType.RemoveAd);
                removeAdIntent.putExtra("item_code", "remove_advertisement");
                // Request code 10001 is matched by the 10001 case in onActivityResult.
                startActivityForResult(removeAdIntent, 10001);
                System.gc();
                break;
            case R.id.buy_pro_bundle:
                purchaseProBundlePopup.show();
                break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ActivityRequestCode.CANVAS_REQUEST_CODE: {
                // The canvas may have added or changed works, so the list is rebuilt and the grid
                // scrolls back to the top.
                loadWorkItems();
                drawingWorkGridView.smoothScrollToPosition(0);
            }
            break;
            case ActivityRequestCode.GALLERY_REQUEST_CODE: {
                loadWorkItems();
            }
            break;

            case 10001: {
                // Only a successful result that has extras is applied; the item type extra chooses
                // what is unlocked.
                if (resultCode == RESULT_OK && data.getExtras() != null) {
                    ItemPurchaseUtil.ItemType itemType = (ItemPurchaseUtil.ItemType)data.getSerializableExtra("item_type");
                    Log.i(TAG, "Item type : " + itemType);
                    switch (itemType) {
                        case ProBundle:
                            // A pro bundle marks every font package and random color package in
                            // the purchase maps as bundle-owned and makes each of their fonts and
                            // colors valid.
                            for (Map.Entry<String, FontPackage> entry : FontPackageManager.getInstance(this).getPurchasePackageMap().entrySet()) {
                                FontPackage fontPackage = entry.getValue();
                                fontPackage.setPurchaseProBundle(true);
                                for (Font font : fontPackage.getFonts()) {
                                    font.setValid(true);
                                }
                            }
                            for (Map.Entry<String, RandomColorPackage> entry : RandomColorPackageManager.getInstance(this).getPurchasePackageMap().entrySet()) {
                                RandomColorPackage randomColorPackage = entry.getValue();
                                randomColorPackage.setPurchaseProBundle(true);
                                for (RandomColor randomColor : randomColorPackage.getRandomColors()) {
                                    randomColor.setValid(true);
                                }
                            }
                            findViewById(R.id.buy_pro_bundle).setVisibility(View.GONE);
                            findViewById(R.id.adView).setVisibility(View.GONE);
                            findViewById(R.id.remove_ad).setVisibility(View.GONE);
                            break;
                        case RemoveAd:
                            findViewById(R.id.adView).setVisibility(View.GONE);
                            findViewById(R.id.remove_ad).setVisibility(View.GONE);
                            break;
                    }
                }
            }
            break;
        }
    }

    /**
     * Shared by padding cells; it does nothing but makes them clickable.
     */
    private View.OnClickListener nullClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private View.OnClickListener homeLogoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The credit popup is created on first use and reused after that.
            if (creditPopup == null)
                creditPopup = new CreditPopup(HomeActivity.this);
            creditPopup.show();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only cells tagged with a work in getView open the gallery; the work's id is stored as
        // the current work first.
        if (view.getTag() != null && (view.getTag() instanceof DrawingWorkItem)) {
            PreferenceManager.setStringPref(HomeActivity.this, "current_drawing_work_id", ((DrawingWorkItem) view.getTag()).getWorkId());
            Intent intent = new Intent(HomeActivity.this, GalleryActivity.class);
            startActivityForResult(intent, ActivityRequestCode.GALLERY_REQUEST_CODE);
            System.gc();
        }
    }
}
