/*
 * Builds a scrolling list of font packages with one row per font, saves the tapped font to
 * preferences, and updates lock state when a package becomes usable. The constructor reads the
 * saved package and font names, then initList fills the container from the random, basic and
 * purchase package maps in that order, and a spacer is added at the bottom. A row that matches the
 * saved names becomes selectedFontItemView; when one exists, onGlobalLayout scrolls toward it
 * after layout and then removes itself. Try-and-buy buttons open one shared purchase popup, and
 * setNewItemOpened finds a package's layout by name to refresh its button and rows.
 */
package net.welvenex.typedrawing.settings.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import net.welvenex.typedrawing.settings.SettingsBaseRelativeLayout;
import net.welvenex.typedrawing.utils.ApplicationUtils;
import net.welvenex.typedrawing.utils.ItemPackage;
import net.welvenex.typedrawing.utils.ItemPurchaseUtil;
import net.welvenex.typedrawing.utils.font.Font;
import net.welvenex.typedrawing.utils.font.FontPackage;
import net.welvenex.typedrawing.utils.font.FontPackageManager;
import net.welvenex.typedrawing.utils.font.FontUtil;
import net.welvenex.typedrawing.view.CustomFontTextView;

public class SettingFont extends SettingsBaseRelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = SettingFont.class.getSimpleName();

    private Context context;
    private LinearLayout fontPackageListContainer;
    /**
     * Maps a package name to its inflated package layout, for setNewItemOpened. A later package
     * with the same name replaces the earlier entry.
     */
    private HashMap<String, View> packageItemMap = new HashMap<String, View>();

    /**
     * The row whose font_selected view is shown as the check mark. The same child view acts as the
     * padlock on locked rows.
     */
    private View selectedFontItemView;

    private String selectedPackageName;
    private String selectedFontName;

    private ItemPurchasePopup purchaseFontPopup;

    private View.OnClickListener fontNameClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The tag is the Font attached to the row in initList.
            Font font = (Font) v.getTag();

            // Taps on locked fonts do nothing, so the padlock stays visible and no preference
            // changes.
            if (font.isValid()) {
                // Hides the previous row's mark first, so that after a tap only the tapped row is
                // marked.
                if (selectedFontItemView != null) {
                    selectedFontItemView.findViewById(R.id.font_selected).setVisibility(View.GONE);
                }

                selectedFontItemView = v;
                selectedFontItemView.findViewById(R.id.font_selected).setVisibility(View.VISIBLE);

                FontUtil.FontType fontType = font.getFontType();

                // Saves path, name, package and type under four keys; the type is stored as its
                // int value.
                PreferenceManager.setStringPref(getContext(), "font_path", font.getFontPath());
                PreferenceManager.setStringPref(getContext(), "font_name", font.getFontName());
                PreferenceManager.setStringPref(getContext(), "font_package", font.getPackageName());
                PreferenceManager.setIntPref(getContext(), "font_type", fontType.getValue());

                // Keeps the in-memory names in step with preferences, so setNewItemOpened and
                // later matches use the new choice.
                selectedPackageName = font.getPackageName();
                selectedFontName = font.getFontName();
            }
        }
    };

    public SettingFont(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        View.inflate(context, R.layout.setting_font, this);

        fontPackageListContainer = (LinearLayout) findViewById(R.id.font_package_list_container);

        selectedPackageName = PreferenceManager.getStringPref(getContext(), "font_package");
        selectedFontName = PreferenceManager.getStringPref(getContext(), "font_name");

        // The order of these calls decides the on-screen order: random packages first, then basic,
        // then purchase.
        Set<Map.Entry<String, FontPackage>> packageSet = FontPackageManager.getInstance(getContext()).getRandomPackageMap().entrySet();

        initList(packageSet);

        packageSet = FontPackageManager.getInstance(getContext()).getBasicPackageMap().entrySet();

        initList(packageSet);

        packageSet = FontPackageManager.getInstance(getContext()).getPurchasePackageMap().entrySet();

        initList(packageSet);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (20.0f * TypeDrawingApplication.getDensity())
        );

        // Adds an empty view 20dp tall as bottom padding below the last package.
        fontPackageListContainer.addView(new View(context), layoutParams);

        // scroll to selected font item, when a shown row matches the saved font
        if (selectedFontItemView != null)
            getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void initList(Set<Map.Entry<String, FontPackage>> packageSet) {

        for (Map.Entry<String, FontPackage> entry : packageSet) {
            /**
             * iterate each font package
             */
            FontPackage fontPackage = entry.getValue();

            // Packages without fonts get no layout and no packageItemMap entry.
            if (fontPackage.getFonts().size() == 0) {
                continue;
            }

            LinearLayout packageItemLayout = (LinearLayout) View.inflate(context, R.layout.font_package_item, null);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
            );
            // With density 2 this margin is 40px.
            layoutParams.topMargin = (int) (20.0f * TypeDrawingApplication.getDensity());

            fontPackageListContainer.addView(packageItemLayout, layoutParams);

            CustomFontTextView packageName = (CustomFontTextView) packageItemLayout.findViewById(R.id.package_name);
            packageName.setText(fontPackage.getPackageName());

            ImageButton tryAndBuy = (ImageButton) packageItemLayout.findViewById(R.id.try_and_buy);
            tryAndBuy.setTag(fontPackage);
            tryAndBuy.setOnClickListener(tryAndBuyClickListener);

            // If the package is neither purchased nor in the pro bundle, the button is shown with
            // the "trying" image when a trial is allowed, and with the try-and-buy image
            // otherwise. If it is owned, the button is INVISIBLE, so it still takes up its space.
            if (!fontPackage.isPurchaseProBundle() && !fontPackage.isPurchase()) {
                if (fontPackage.isEnableTry()) {
                    tryAndBuy.setVisibility(VISIBLE);
                    tryAndBuy.setBackgroundResource(R.drawable.canvas_panel_trying_button);

                } else {
                    tryAndBuy.setVisibility(VISIBLE);
                    tryAndBuy.setBackgroundResource(R.drawable.canvas_panel_tryandbuy_button);
                }
            } else {
                tryAndBuy.setVisibility(INVISIBLE);
            }

            LinearLayout fontListContainer = (LinearLayout) packageItemLayout.findViewById(R.id.font_list_container);

            ArrayList<Font> fontArrayList = fontPackage.getFonts();

            int position = 0;

            for (Font font : fontArrayList) {

                View fontListItem = View.inflate(context, R.layout.font_list_item, null);

                fontListItem.setTag(font);
                fontListItem.setOnClickListener(fontNameClickListener);

                fontListContainer.addView(fontListItem);

                TextView textPreview = (TextView) fontListItem.findViewById(R.id.text_preview);

                Typeface typeface = Typeface.DEFAULT;
                if (font.getFontPath() != null) {
                    typeface = FontUtil.getTypefaceFromAssets(getContext().getAssets(), font.getFontPath());
                }

                textPreview.setTypeface(typeface);
                textPreview.setText(font.getFontName());

                // The first row gets the rounded top and the last row the rounded bottom. A
                // package with a single font only gets the rounded top, because the first test
                // wins.
                if (position == 0) {
                    fontListItem.setBackgroundResource(R.drawable.item_click_upper_round_rect);
                } else if (position == fontArrayList.size() - 1) {
                    fontListItem.setBackgroundResource(R.drawable.item_click_lower_round_rect);
                } else {
                    fontListItem.setBackgroundResource(R.drawable.item_click_rect);
                }

                // font_selected shows a visible padlock on locked fonts. On valid fonts it holds a
                // check image that stays hidden until the row is selected.
                if (!font.isValid()) {
                    View padlock = fontListItem.findViewById(R.id.font_selected);
                    padlock.setBackgroundResource(R.drawable.canvas_panel_font_padlock);
                    padlock.setVisibility(VISIBLE);

                } else {
                    View padlock = fontListItem.findViewById(R.id.font_selected);
                    padlock.setBackgroundResource(R.drawable.canvas_panel_font_checked);
                    padlock.setVisibility(INVISIBLE);
                }

                // If a saved name is null, equalsIgnoreCase returns false, so no row is selected
                // and no scroll listener is registered.
                if (font.getPackageName().equalsIgnoreCase(selectedPackageName)
                        && font.getFontName().equalsIgnoreCase(selectedFontName)) {

                    selectedFontItemView = fontListItem;
                    selectedFontItemView.findViewById(R.id.font_selected).setVisibility(View.VISIBLE);
                }

                fontListItem.setTag(font);

                position++;
            }

            packageItemMap.put(fontPackage.getPackageName(), packageItemLayout);
        }
    }

    @Override
    public void setNewItemOpened(ItemPackage newItemPackage) {

        // The name must belong to a package that initList added, because the lookup result is used
        // without a check.
        View packageItemLayout = packageItemMap.get(newItemPackage.getPackageName());
        View tryAndBuy = packageItemLayout.findViewById(R.id.try_and_buy);

        // If the package is neither owned nor tryable, the method returns here and no row changes.
        if (!newItemPackage.isPurchaseProBundle() && !newItemPackage.isPurchase()) {
            /**
             * Not pro bundle and not purchased
             */
            if (newItemPackage.isEnableTry()) {
                /**
                 * Can try
                 */
                tryAndBuy.setVisibility(VISIBLE);
                // The listener is attached again because the owned branch below sets it to null.
                tryAndBuy.setOnClickListener(tryAndBuyClickListener);

                tryAndBuy.setBackgroundResource(R.drawable.canvas_panel_trying_button);

            } else {
                /**
                 * Can not try
                 */
                return;
            }
        } else {
            /**
             * Pro Bundle or purchased
             */
            tryAndBuy.setVisibility(INVISIBLE);
            tryAndBuy.setOnClickListener(null);
        }

        LinearLayout fontListContainer = (LinearLayout) packageItemLayout.findViewById(R.id.font_list_container);

        int childrenCount = fontListContainer.getChildCount();

        for (int i = 0; i < childrenCount; i++) {

            View child = fontListContainer.getChildAt(i);

            Font temFont = (Font) child.getTag();

            // This is always true here: the branch that could make it false has already returned.
            temFont.setValid(newItemPackage.isEnableTry() || newItemPackage.isPurchaseProBundle() || newItemPackage.isPurchase());

            View padlock = child.findViewById(R.id.font_selected);

            if (padlock != null) {

                if (temFont.isValid()) {
                    padlock.setBackgroundResource(R.drawable.canvas_panel_font_checked);
                    padlock.setVisibility(INVISIBLE);

                } else {
                    padlock.setBackgroundResource(R.drawable.canvas_panel_font_padlock);
                    padlock.setVisibility(VISIBLE);
                }

                // Marks the saved font again, because the line above just hid every valid row's
                // font_selected view.
                if (temFont.getPackageName().equalsIgnoreCase(selectedPackageName)
                        && temFont.getFontName().equalsIgnoreCase(selectedFontName)) {

                    selectedFontItemView = child;
                    selectedFontItemView.findViewById(R.id.font_selected).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void doSomethingWhenViewStateChanged(int visibility) {

    }

    private OnClickListener tryAndBuyClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            FontPackage fontPackage = (FontPackage) v.getTag();

            // The popup is created on the first tap and then reused for every package.
            if (purchaseFontPopup == null) {
                purchaseFontPopup = new ItemPurchasePopup(context);
            }

            // The popup is configured again on each tap from the tapped package's item code, ad id
            // and trial flag.
            purchaseFontPopup.setPurchaseItem(ItemPurchaseUtil.ItemType.Font,
                    fontPackage.getItemCode(),
                    fontPackage.getInterstitialAdId(),
                    fontPackage.isEnableTry());

            purchaseFontPopup.setPackageName(fontPackage.getPackageName());

            purchaseFontPopup.show();
        }
    };

    @Override
    public void onGlobalLayout() {

        // Relies on the nesting built in initList: a row sits in font_list_container, which sits
        // in the package layout.
        View itemListContainer = (View) selectedFontItemView.getParent();
        View packageItemLayout = (View) itemListContainer.getParent();

        // This scrolls so the selected row's bottom lands at mid-screen. For example, package top
        // 900, font list top 40 (below the package header), row bottom 300 and screen height 1280
        // give 900+40+300-640=600. Values of 0 or less cause no scroll.
        int screenCenter = TypeDrawingApplication.getHeightPixels() / 2;

        final int scrollCenter = packageItemLayout.getTop() + itemListContainer.getTop() + selectedFontItemView.getBottom() - screenCenter;

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);

        if (scrollCenter > 0) {

            // Posting runs the scroll after the current layout pass finishes.
            scrollView.post(new Runnable() {

                @Override
                public void run() {

                    scrollView.smoothScrollTo(0, scrollCenter);
                }
            });
        }

        // Removing the listener makes the scroll happen once. The newer removal method is used on
        // API levels that have it, and the older name is used otherwise.
        if (ApplicationUtils.hasJellyBean()) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
