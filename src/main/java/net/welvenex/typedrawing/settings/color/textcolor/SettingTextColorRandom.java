/*
 * Builds a scrolling list of random-color packages, basic ones first and then purchasable ones.
 * Each row has the package name, a try-and-buy button and a column of color items that show a
 * padlock while their RandomColor is not valid. The constructor reads the saved package and color
 * names, and initList marks the matching item selected as it builds rows, keeping each row in
 * packageItemMap by package name. A tap on a valid item moves the selection and saves it, while a
 * tap on the button opens one shared purchase popup. setNewItemOpened later updates a row, and
 * onGlobalLayout scrolls once to the selection.
 */
package net.welvenex.typedrawing.settings.color.textcolor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.TypeDrawingApplication;
import net.welvenex.typedrawing.db.PreferenceManager;
import net.welvenex.typedrawing.popup.dialog.ItemPurchasePopup;
import net.welvenex.typedrawing.settings.color.HSVColor;
import net.welvenex.typedrawing.settings.color.random.RandomColorItemView;
import net.welvenex.typedrawing.utils.ApplicationUtils;
import net.welvenex.typedrawing.utils.ItemPackage;
import net.welvenex.typedrawing.utils.ItemPurchaseUtil;
import net.welvenex.typedrawing.utils.color.ColorUtil;
import net.welvenex.typedrawing.utils.color.RandomColor;
import net.welvenex.typedrawing.utils.color.RandomColorPackage;
import net.welvenex.typedrawing.utils.color.RandomColorPackageManager;

/**
 * Listens for global layout only so it can scroll to the selected item once the rows have
 * positions.
 */
public class SettingTextColorRandom extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener{

    private final static String TAG = SettingTextColorRandom.class.getSimpleName();

    private Context context;

    /**
     * Saved names read from preferences. initList compares them case-insensitively with each
     * color, and a tap on a valid item replaces them.
     */
    private String selectedPackageName;
    private String selectedColorName;

    /**
     * The item shown as selected, or null when the saved names matched nothing. A tap clears the
     * old item before selecting the new one.
     */
    private View selectedColorItemView;

    private LinearLayout colorPackageListContainer;

    /**
     * Maps a package name to its row layout. initList fills it and setNewItemOpened reads it, and
     * packages with no colors get no entry.
     */
    private HashMap<String, View> packageItemMap = new HashMap<String, View>();

    /**
     * Decoded once and shared by every item. Its height also sets each item's height: a 60 px
     * padlock at density 2 gives 60 + 40 = 100 px.
     */
    private Bitmap lockImage;

    /**
     * Counts the rows added across both initList calls, so only the very first row gets the
     * smaller 10 dp top margin.
     */
    private int packageCount = 0;

    /**
     * Created on the first tap and reused for every package. The package is set again before each
     * show.
     */
    private ItemPurchasePopup purchaseColorPopup;

    private View.OnClickListener colorClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the RandomColor set in initList. A locked item, one that is not valid,
            // ignores the tap.
            RandomColor randomColor = (RandomColor) v.getTag();

            if(randomColor.isValid()) {
                if (selectedColorItemView != null)
                    selectedColorItemView.setSelected(false);

                selectedColorItemView = (RandomColorItemView) v;
                selectedColorItemView.setSelected(true);

                // Writes the color type first so the saved mode becomes random, then the package
                // and color name that identify the chosen item.
                PreferenceManager.setIntPref(getContext(), "color_type", ColorUtil.ColorType.Random.getValue());
                PreferenceManager.setStringPref(getContext(),"random_color_package", randomColor.getPackageName());
                PreferenceManager.setStringPref(getContext(), "random_color_name", randomColor.getColorName());

                selectedPackageName = randomColor.getPackageName();
                selectedColorName = randomColor.getColorName();
            }
        }
    };

    private View.OnClickListener tryAndBuyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(purchaseColorPopup == null)
                purchaseColorPopup = new ItemPurchasePopup(context);

            // The tag is the RandomColorPackage set in initList, so the popup is filled from the
            // row this button belongs to.
            RandomColorPackage colorPackage = (RandomColorPackage) v.getTag();

            purchaseColorPopup.setPackageName(colorPackage.getPackageName());
            purchaseColorPopup.setPurchaseItem(
                    ItemPurchaseUtil.ItemType.Color,
                    colorPackage.getItemCode(),
                    colorPackage.getInterstitialAdId(),
                    colorPackage.isEnableTry());

            purchaseColorPopup.show();
        }
    };

    public SettingTextColorRandom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Inflates the layout into this view, so color_package_list_container and scroll_view are
        // found among its children.
        View.inflate(context, R.layout.random_color_setting, this);

        colorPackageListContainer = (LinearLayout)findViewById(R.id.color_package_list_container);

        selectedPackageName = PreferenceManager.getStringPref(getContext(), "random_color_package");
        selectedColorName   = PreferenceManager.getStringPref(getContext(), "random_color_name");

        lockImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.canvas_panel_random_color_padlock);

        // Basic packages are listed before purchasable ones. Both calls share packageCount, so the
        // 10 dp margin goes only to the first row of all.
        Set<Map.Entry<String, RandomColorPackage>> packageSet = RandomColorPackageManager.getInstance(getContext()).getBasicPackageMap().entrySet();
        initList(packageSet);

        packageSet = RandomColorPackageManager.getInstance(getContext()).getPurchasePackageMap().entrySet();
        initList(packageSet);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(20 * TypeDrawingApplication.getDensity()));

        // An empty view 20 dp tall after the last row leaves space at the end of the list.
        View dummy = new View(context);
        colorPackageListContainer.addView(dummy, layoutParams);

        // Registered last so the first layout pass sees every row. onGlobalLayout removes it after
        // one run.
        // It only scrolls to the selected item, so it is not registered when no item matched.
        ViewTreeObserver observer = getViewTreeObserver();
        if (selectedColorItemView != null)
            observer.addOnGlobalLayoutListener(this);
    }

    /**
     * Updates an existing row after its package is bought or put on trial. The package must have a
     * row in packageItemMap, which means it had at least one color when the list was built.
     */
    public void setNewItemOpened(ItemPackage itemPackage) {
        View packageItemLayout = packageItemMap.get(itemPackage.getPackageName());

        View tryAndBuy = packageItemLayout.findViewById(R.id.try_and_buy);

        // Bought, or covered by the pro bundle: the button is hidden and its listener removed.
        // INVISIBLE keeps the button's space in the row.
        if(itemPackage.isPurchaseProBundle() || itemPackage.isPurchase()) {
            tryAndBuy.setOnClickListener(null);
            tryAndBuy.setVisibility(View.INVISIBLE);
        }
        else if(itemPackage.isEnableTry()) {
            tryAndBuy.setOnClickListener(tryAndBuyClickListener);
            tryAndBuy.setVisibility(View.VISIBLE);
            tryAndBuy.setBackgroundResource(R.drawable.canvas_panel_trying_button);
        } else
            return;

        LinearLayout colorListContainer = (LinearLayout)packageItemLayout.findViewById(R.id.color_list_container);

        // Reaching this loop means the package is bought or on trial, so each color is marked
        // valid and its padlock removed.
        int childCount = colorListContainer.getChildCount();
        for(int i = 0; i < childCount; i++) {
            View colorItemView = colorListContainer.getChildAt(i);
            RandomColor randomColor = (RandomColor) colorItemView.getTag();

            if (itemPackage.isEnableTry() || itemPackage.isPurchaseProBundle() || itemPackage.isPurchase())
                randomColor.setValid(true);
            else
                randomColor.setValid(false);

            if (colorItemView instanceof RandomColorItemView)
                ((RandomColorItemView) colorItemView).setLock(!randomColor.isValid());
        }
    }

    /**
     * Adds one row per package that has at least one color, in the set's iteration order, and
     * wires up the row's button and items.
     */
    private void initList(Set<Map.Entry<String, RandomColorPackage>> packageEntrySet) {
        for(Map.Entry<String, RandomColorPackage> packageEntry : packageEntrySet) {
            RandomColorPackage colorPackage = packageEntry.getValue();

            // Empty packages are skipped entirely, so they get no row, no margin count and no map
            // entry.
            if(colorPackage.getRandomColors().size() == 0)
                continue;

            LinearLayout packageItemLayout =
                    (LinearLayout)View.inflate(context, R.layout.random_color_package_item, null);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            if(packageCount == 0)
                layoutParams.topMargin = (int)(10 * TypeDrawingApplication.getDensity());
            else
                layoutParams.topMargin = (int)(20 * TypeDrawingApplication.getDensity());

            packageCount++;

            colorPackageListContainer.addView(packageItemLayout, layoutParams);

            TextView packageName = (TextView)packageItemLayout.findViewById(R.id.package_name);
            packageName.setText(colorPackage.getPackageName());

            ImageButton tryAndBuy = (ImageButton) packageItemLayout.findViewById(R.id.try_and_buy);
            tryAndBuy.setTag(colorPackage);
            tryAndBuy.setOnClickListener(tryAndBuyClickListener);

            // The button has three states: hidden when owned, the trying image when a trial is
            // enabled, and the try-and-buy image otherwise. The listener is attached in every
            // case.
            if(colorPackage.isPurchaseProBundle() || colorPackage.isPurchase()) {
                tryAndBuy.setVisibility(View.INVISIBLE);
            } else if (colorPackage.isEnableTry()) {
                tryAndBuy.setVisibility(View.VISIBLE);
                tryAndBuy.setBackgroundResource(R.drawable.canvas_panel_trying_button);
            } else {
                tryAndBuy.setVisibility(View.VISIBLE);
                tryAndBuy.setBackgroundResource(R.drawable.canvas_panel_tryandbuy_button);
            }

            LinearLayout colorListContainer = (LinearLayout) packageItemLayout.findViewById(R.id.color_list_container);

            int count = 0;
            ArrayList<RandomColor> colorArrayList = colorPackage.getRandomColors();
            for (RandomColor randomColor : colorArrayList) {
                ArrayList<HSVColor> colors = randomColor.getColors();
                RandomColorItemView randomColorItemView = new RandomColorItemView(context);
                randomColorItemView.setOnClickListener(colorClickListener);
                randomColorItemView.setColors(colors);
                randomColorItemView.setTag(randomColor);
                // The padlock bitmap is centered as the item's image, and setLock decides from
                // validity whether it is shown locked.
                randomColorItemView.setScaleType(ImageView.ScaleType.CENTER);
                randomColorItemView.setImageBitmap(lockImage);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,

                        (int)(lockImage.getHeight() + (20 * TypeDrawingApplication.getDensity())));

                if (count >= 1)
                    params.topMargin = (int) (0 * TypeDrawingApplication.getDensity());

                colorListContainer.addView(randomColorItemView, params);

                randomColorItemView.setLock(!randomColor.isValid());

                // Matches the saved selection case-insensitively on both package name and color
                // name.
                if (randomColor.getPackageName().equalsIgnoreCase(selectedPackageName) &&
                        randomColor.getColorName().equalsIgnoreCase(selectedColorName)) {
                    selectedColorItemView = randomColorItemView;
                    selectedColorItemView.setSelected(true);
                }

                count++;
            }

            // A later package with the same name replaces the earlier row in the map.
            packageItemMap.put(colorPackage.getPackageName(), packageItemLayout);
        }
    }

    @Override
    public void onGlobalLayout() {
        // The item sits in the row's color list, which sits in the row, so two getParent calls
        // reach the row whose top is measured in the package list.
        View itemListContainer = (View)selectedColorItemView.getParent();
        View packageItemLayout = (View)itemListContainer.getParent();
        int viewCenter = TypeDrawingApplication.getHeightPixels()/2;

        // Row top plus the color list's top (below the row header) plus the item's bottom is where
        // the item ends in the list. Subtracting half the screen height brings that point to
        // mid-screen. Example: top 1500, list top 40, bottom 300 and screen height 1920 give 880.
        // Zero or less means no scroll.
        final int scrollCenter = packageItemLayout.getTop() + itemListContainer.getTop() + selectedColorItemView.getBottom() - viewCenter;

        final ScrollView scrollView = (ScrollView)findViewById(R.id.scroll_view);

        if(scrollCenter > 0) {
            // Posted so the scroll runs after the current layout pass rather than inside it.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, scrollCenter);
                }
            });
        }

        // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); older versions only have
        // the deprecated removeGlobalOnLayoutListener. Removing the listener here limits the
        // scroll to one run.
        if(ApplicationUtils.hasJellyBean()) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
