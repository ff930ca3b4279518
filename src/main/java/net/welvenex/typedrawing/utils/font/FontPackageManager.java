/*
 * Builds a single shared catalogue of font packages found in the merged asset directory, split
 * into random, basic and purchasable groups keyed by item code. The private constructor runs init,
 * which reads each package's text files through retrieveFontData. It then orders the purchasable
 * group by index and resets the saved font preference if that package is no longer usable. Later,
 * refreshValidation and updateValidation copy trial and purchase flags from the inventory database
 * onto purchasable packages and their fonts.
 */
package net.welvenex.typedrawing.utils.font;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.db.PreferenceManager;
import net.welvenex.typedrawing.utils.ItemPackage;
import net.welvenex.typedrawing.utils.assets.AssetsDirectoryStructure;
import net.welvenex.typedrawing.utils.assets.AssetsMergerXmlLoader;

public class FontPackageManager {
    private static final String TAG = FontPackageManager.class.getSimpleName();
    /**
     * Packages whose item code contains the random font marker; their fonts are typed Random.
     */
    private HashMap<String, FontPackage> randomPackageMap = new HashMap<String, FontPackage>();
    /**
     * Packages whose item code contains the basic font marker but not the random one.
     */
    private HashMap<String, FontPackage> basicPackageMap = new HashMap<String, FontPackage>();
    /**
     * All other packages, built from inventory rows; after construction this is a LinkedHashMap
     * iterating in ascending index order.
     */
    private HashMap<String, FontPackage> purchasePackageMap = new HashMap<String, FontPackage>();
    private static FontPackageManager instance;
    private Context context;

    /**
     * Not synchronized; the context given on the first call is the one kept, and later arguments
     * are ignored.
     */
    public static FontPackageManager getInstance(Context context) {
        if (instance == null) {
            instance = new FontPackageManager(context);
        }
        return instance;
    }

    /**
     * init fills all three maps first; the purchasable map is then reordered, and only after that
     * can the preference check read it.
     */
    private FontPackageManager(Context context) {
        this.context = context;
        init(context);
        purchasePackageMap = sortByIndex(purchasePackageMap);

        checkPreviousSelectedPackageIsValid();
    }

    /**
     * Copies every inventory row's trial, purchase and pro-bundle flags onto the matching
     * purchasable package, so access can be both granted and revoked. Each font becomes valid when
     * any flag is true, and rows with no matching package are skipped. Ends by re-checking the
     * saved selection so that a revoked package falls back to the default font.
     */
    public void refreshValidation() {
        List<ItemPackage> itemPackages = DBManager.getInstance(context).getInventoryItemList();
        for (ItemPackage itemPackage : itemPackages) {
                FontPackage fontPackage = purchasePackageMap.get(itemPackage.getItemCode());

                if (fontPackage != null) {
                    fontPackage.setEnableTry(itemPackage.isEnableTry());
                    fontPackage.setPurchase(itemPackage.isPurchase());
                    fontPackage.setPurchaseProBundle(itemPackage.isPurchaseProBundle());

                    List<Font> fonts = fontPackage.getFonts();

                    for (Font font : fonts) {
                        font.setValid(itemPackage.isEnableTry() || itemPackage.isPurchase() || itemPackage.isPurchaseProBundle());
                    }
                }
        }

        checkPreviousSelectedPackageIsValid();
    }

    /**
     * Like refreshValidation, but only applies rows where at least one flag is true, so it can
     * grant access but never revoke it, and it does not re-check the saved selection.
     */
    public void updateValidation() {
        List<ItemPackage> itemPackages = DBManager.getInstance(context).getInventoryItemList();
        for (ItemPackage itemPackage : itemPackages) {
            FontPackage fontPackage = purchasePackageMap.get(itemPackage.getItemCode());

            if (fontPackage != null) {
                if (itemPackage.isEnableTry() || itemPackage.isPurchase() || itemPackage.isPurchaseProBundle()) {
                    fontPackage.setEnableTry(itemPackage.isEnableTry());
                    fontPackage.setPurchase(itemPackage.isPurchase());
                    fontPackage.setPurchaseProBundle(itemPackage.isPurchaseProBundle());

                    List<Font> fonts = fontPackage.getFonts();

                    for (Font font : fonts) {
                        font.setValid(itemPackage.isEnableTry() || itemPackage.isPurchase() || itemPackage.isPurchaseProBundle());
                    }
                }
            }
        }
    }

    private void checkPreviousSelectedPackageIsValid() {
        // A basic or random package name is not in purchasePackageMap, so the lookup returns null
        // and the saved choice is kept.
        String selectedPackageName = PreferenceManager.getStringPref(context, "font_package");

        FontPackage fontPackage = purchasePackageMap.get(selectedPackageName);

        // Fall back to the default font when the selected package is no longer usable
        if (fontPackage != null) {
            if (!fontPackage.isEnableTry() && !fontPackage.isPurchase() && !fontPackage.isPurchaseProBundle()) {
                // All three preferences are rewritten together so that package, name and path keep
                // pointing at the same default font.
                PreferenceManager.setStringPref(context, "font_package", FontUtil.DEFAULT_FONT_PACKAGE);
                PreferenceManager.setStringPref(context, "font_name", FontUtil.DEFAULT_FONT_NAME);
                PreferenceManager.setStringPref(context, "font_path", FontUtil.DEFAULT_FONT_FILE_PATH);
            }
        }

    }

    /**
     * Each entry maps a package item code to its asset file paths. The random test runs first, so
     * a code containing both markers is treated as random.
     */
    private void init(Context context) {
        AssetManager assetManager = context.getAssets();

        AssetsDirectoryStructure fontsDirectory = AssetsMergerXmlLoader.getInstance(context).getFontsDirectoryStructure();

        Set<Map.Entry<String, List<String>>> fontPackagesEntry = fontsDirectory.getPackageMap().entrySet();

        for (Map.Entry<String, List<String>> entry : fontPackagesEntry) {
            String itemCode = entry.getKey();

            if (itemCode.contains(FontUtil.RANDOM_FONT_PACKAGE)) {
                // Random and basic packages get fixed constructor arguments rather than inventory
                // data.
                FontPackage fontPackage = new FontPackage(itemCode, true, true, false, 0);

                // A package is kept only if retrieveFontData read at least one font without I/O
                // errors.
                if (retrieveFontData(assetManager, entry.getValue(), fontPackage)) {
                    ArrayList<Font> fonts = fontPackage.getFonts();
                    for (Font font : fonts) {
                        font.setFontType(FontUtil.FontType.Random);
                    }
                    randomPackageMap.put(fontPackage.getItemCode(), fontPackage);
                }
            } else if (itemCode.contains(FontUtil.DEFAULT_FONT_PACKAGE)) {
                FontPackage fontPackage = new FontPackage(itemCode, true, true, false, 0);

                if (retrieveFontData(assetManager, entry.getValue(), fontPackage)) {
                    basicPackageMap.put(fontPackage.getItemCode(), fontPackage);
                }
            } else {
                // Purchasable packages take their flags and try date from the inventory row with
                // the same item code.
                ItemPackage itemPackage = DBManager.getInstance(context).getInventoryItem(itemCode);
                FontPackage fontPackage = new FontPackage(itemPackage.getItemCode(), itemPackage.isPurchaseProBundle(),
                        itemPackage.isPurchase(), itemPackage.isEnableTry(), itemPackage.getTryDate());

                if (retrieveFontData(assetManager, entry.getValue(), fontPackage))
                    purchasePackageMap.put(fontPackage.getItemCode(), fontPackage);
            }
        }
    }

    /**
     * Sorts by ascending index; Collections.sort is stable, so equal indices keep the source map's
     * iteration order. The LinkedHashMap keeps the sorted order, for example indices 3, 1, 2
     * iterate as 1, 2, 3.
     */
    private HashMap<String, FontPackage> sortByIndex(HashMap<String, FontPackage> map) {
        List<FontPackage> list = new LinkedList<FontPackage>(map.values());
        Collections.sort(list, new Comparator<FontPackage>() {
            @Override
            public int compare(FontPackage fontPackage, FontPackage fontPackage1) {
                int result = 0;
                if (fontPackage.getIndex() < fontPackage1.getIndex())
                    result = -1;
                else if (fontPackage.getIndex() > fontPackage1.getIndex())
                    result = 1;

                return result;
            }
        });

        HashMap<String, FontPackage> sortedHashMap = new LinkedHashMap<String, FontPackage>();

        for (FontPackage fontPackage : list) {
            sortedHashMap.put(fontPackage.getItemCode(), fontPackage);
        }

        return sortedHashMap;
    }

    /**
     * Getters return the live maps, so changes made by callers affect the manager's state.
     */
    public HashMap<String, FontPackage> getRandomPackageMap() {
        return randomPackageMap;
    }

    public HashMap<String, FontPackage> getBasicPackageMap() {
        return basicPackageMap;
    }

    public HashMap<String, FontPackage> getPurchasePackageMap() { return purchasePackageMap;}

    /**
     * Reads each listed asset file and dispatches on which marker its path contains: only
     * font_name.txt yields fonts, while the others set package metadata from their first line. Any
     * file that fails to open or read ends the method with false, dropping fonts already
     * collected, and the caller then leaves the package out.
     */
    private boolean retrieveFontData(AssetManager assetManager, List<String> files, FontPackage fontPackage) {
        ArrayList<Font> fonts = new ArrayList<Font>();

        for (String file : files) {
            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;

            try {
                inputStream = assetManager.open(file);
                inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);

                String strLine;

                if (file.contains("font_name.txt")) {
                    // Each line: font name, font file name
                    while ((strLine = bufferedReader.readLine()) != null) {

                        Font font = new Font();
                        // Each line must hold a comma; only the first two fields are used.
                        String[] splitArray = strLine.split(",");
                        font.setPackageName(fontPackage.getItemCode());
                        font.setFontName(splitArray[0]);
                        // For example, code basic_font and file NotoSans-Bold.ttf give
                        // TypeDrawing/fonts/basic_font/NotoSans-Bold.ttf, which equals
                        // FontUtil.DEFAULT_FONT_FILE_PATH.
                        font.setFontPath("TypeDrawing/fonts/" + fontPackage.getItemCode() + "/" + splitArray[1]);
                        // The non-short-circuit | gives the same result as ||: the font is valid
                        // if the package has any of the three rights at load time.
                        font.setValid(fontPackage.isPurchaseProBundle() | fontPackage.isPurchase() | fontPackage.isEnableTry());
                        fonts.add(font);
                    }
                } else if (file.contains("package_name.txt")) {
                    strLine = bufferedReader.readLine();
                    fontPackage.setPackageName(strLine);
                } else if (file.contains("index.txt")) {
                    strLine = bufferedReader.readLine();
                    // The first line must parse as a decimal integer; it drives the ordering in
                    // sortByIndex.
                    fontPackage.setIndex(Integer.valueOf(strLine));
                } else if (file.contains("interstitial.txt")) {
                    strLine = bufferedReader.readLine();
                    fontPackage.setInterstitialAdId(strLine);
                }
            } catch (FileNotFoundException e) {
                Log.i(TAG, e.toString());
                return false;
            } catch (IOException e) {
                Log.i(TAG, e.toString());
                return false;
            } finally {
                // Closes the reader, then the stream wrapper, then the raw stream; close failures
                // are swallowed so they do not change the return value.
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }

                } catch (IOException ex) {
                    // do nothing
                }
            }
        }

        // Fonts are attached only when at least one was read, and that count alone decides the
        // return value.
        if (fonts.size() > 0) fontPackage.setFonts(fonts);

        return fonts.size() > 0;

    }

}
