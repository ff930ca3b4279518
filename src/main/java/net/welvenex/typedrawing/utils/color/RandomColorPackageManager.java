/*
 * Loads random color packages from the asset files listed by the merger loader and keeps them in
 * two maps: built-in packages and purchasable ones. The constructor fills both maps, orders the
 * purchasable map by each package's index, then resets the stored selection if it points to a
 * package that is not tried, bought or bundled. Purchase state comes from the database inventory.
 * Each RandomColor's valid flag mirrors whether its package is usable, and the validation methods
 * rewrite it from current inventory rows. Lookup by package key and file name searches the
 * built-in map first.
 */
package net.welvenex.typedrawing.utils.color;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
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
import net.welvenex.typedrawing.settings.color.HSVColor;
import net.welvenex.typedrawing.utils.ItemPackage;
import net.welvenex.typedrawing.utils.assets.AssetsDirectoryStructure;
import net.welvenex.typedrawing.utils.assets.AssetsMergerXmlLoader;

public class RandomColorPackageManager {
    private static final String TAG = RandomColorPackageManager.class.getSimpleName();

    private static RandomColorPackageManager instance;

    private Context context;

    /**
     * Keyed by item code, which is the asset package directory name.
     */
    private HashMap<String, RandomColorPackage> basicPackageMap = new HashMap<String, RandomColorPackage>();
    /**
     * After construction this is a LinkedHashMap whose iteration follows the package index.
     */
    private HashMap<String, RandomColorPackage> purchasePackageMap = new HashMap<String, RandomColorPackage>();

    public static RandomColorPackageManager getInstance(Context context) {
        if (instance == null) {
            instance = new RandomColorPackageManager(context);
        }
        return instance;
    }

    /**
     * Order matters: sorting needs the indexes read by init, and the selection check needs the
     * filled purchasable map.
     */
    private RandomColorPackageManager(Context context) {
        this.context = context;
        init(context);
        purchasePackageMap = sortByIndex(purchasePackageMap);
        checkPreviousSelectedPackageIsValid();
    }

    /**
     * Overwrites the flags of each inventory package, so access can be revoked as well as granted.
     * Afterwards the stored selection falls back to the default if it lost access.
     */
    public void refreshValidation() {
        List<ItemPackage> inventoryItemList = DBManager.getInstance(context).getInventoryItemList();
        for (ItemPackage itemPackage : inventoryItemList) {
            RandomColorPackage fontPackage = purchasePackageMap.get(itemPackage.getItemCode());
            if (fontPackage != null) {
                fontPackage.setEnableTry(itemPackage.isEnableTry());
                fontPackage.setPurchase(itemPackage.isPurchase());
                fontPackage.setPurchaseProBundle(itemPackage.isPurchaseProBundle());

                // Never null here, since only packages with loaded colors enter the purchasable
                // map.
                List<RandomColor> colors = fontPackage.getRandomColors();
                for (RandomColor color : colors) {
                    color.setValid(itemPackage.isEnableTry() || itemPackage.isPurchase() || itemPackage.isPurchaseProBundle());
                }
            }
        }
        checkPreviousSelectedPackageIsValid();
    }

    /**
     * Applies only grants: rows with no flags set are skipped, so nothing is revoked and the
     * stored selection is left alone.
     */
    public void updateValidation() {
        List<ItemPackage> inventoryItemList = DBManager.getInstance(context).getInventoryItemList();
        for (ItemPackage itemPackage : inventoryItemList) {
            RandomColorPackage fontPackage = purchasePackageMap.get(itemPackage.getItemCode());
            if (fontPackage != null) {
                if (itemPackage.isEnableTry() || itemPackage.isPurchase() || itemPackage.isPurchaseProBundle()) {
                    fontPackage.setEnableTry(itemPackage.isEnableTry());
                    fontPackage.setPurchase(itemPackage.isPurchase());
                    fontPackage.setPurchaseProBundle(itemPackage.isPurchaseProBundle());

                    List<RandomColor> colors = fontPackage.getRandomColors();
                    for (RandomColor color : colors) {
                        color.setValid(itemPackage.isEnableTry() || itemPackage.isPurchase() || itemPackage.isPurchaseProBundle());
                    }
                }
            }
        }
    }

    /**
     * Built-in or unknown package names are left untouched; only a purchasable package with no
     * access resets both the package and color preferences.
     */
    private void checkPreviousSelectedPackageIsValid() {
        String packageName = PreferenceManager.getStringPref(context, "random_color_package");
        RandomColorPackage colorPackage = purchasePackageMap.get(packageName);
        if (colorPackage != null &&
                !colorPackage.isEnableTry() && !colorPackage.isPurchase() && !colorPackage.isPurchaseProBundle()) {
            PreferenceManager.setStringPref(context, "random_color_package", ColorUtil.DEFAULT_COLOR_PACKAGE);
            PreferenceManager.setStringPref(context, "random_color_name", ColorUtil.DEFAULT_COLOR_NAME);
        }
    }

    /**
     * Built-in keys are created as bundled and bought, with no try and a try date of 0. Other keys
     * take their state from the inventory row for that key. Packages whose files yield no colors
     * are dropped.
     */
    private void init(Context context) {
        AssetManager assetManager = context.getAssets();
        AssetsDirectoryStructure assetsDirectoryStructure = AssetsMergerXmlLoader.getInstance(context).getColorsDirectoryStructure();
        Set<Map.Entry<String, List<String>>> entrySet = assetsDirectoryStructure.getPackageMap().entrySet();
        for (Map.Entry<String, List<String>> entry : entrySet) {
            String itemCode = entry.getKey();
            if (itemCode.contains(ColorUtil.DEFAULT_COLOR_PACKAGE)) {
                RandomColorPackage colorPackage = new RandomColorPackage(itemCode, true, true, false, 0L);
                if (retrieveColorData(assetManager, entry.getValue(), colorPackage)) {
                    basicPackageMap.put(colorPackage.getItemCode(), colorPackage);
                }
            } else {
                ItemPackage itemPackage = DBManager.getInstance(context).getInventoryItem(itemCode);
                RandomColorPackage colorPackage = new RandomColorPackage(itemPackage.getItemCode(),
                        itemPackage.isPurchaseProBundle(), itemPackage.isPurchase(), itemPackage.isEnableTry(), itemPackage.getTryDate());
                if (retrieveColorData(assetManager, entry.getValue(), colorPackage)) {
                    purchasePackageMap.put(colorPackage.getItemCode(), colorPackage);
                }
            }
        }
    }

    public HashMap<String, RandomColorPackage> getBasicPackageMap() {
        return basicPackageMap;
    }

    public HashMap<String, RandomColorPackage> getPurchasePackageMap() {
        return purchasePackageMap;
    }

    /**
     * Reads each file by its name. A "color*.txt" file holds one "hue,saturation,value" line per
     * color, with saturation and value in percent. The other files hold a single line: the package
     * name, an ad id or an integer index. Any read error discards the whole package by returning
     * false.
     */
    private boolean retrieveColorData(AssetManager assetManager, List<String> files, RandomColorPackage randomColorPackage) {
        ArrayList<RandomColor> randomColors = new ArrayList<RandomColor>();
        for (String filePath : files) {
            try {
                InputStream inputStream = assetManager.open(filePath);
                Reader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader br = new BufferedReader(inputStreamReader);
                String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
                // Text after the last dot, so "color1.txt" gives "txt".
                String ext = fileName.substring(fileName.lastIndexOf(".")+1);
                if (fileName.contains(ColorUtil.COLOR_FILE_NAME_PREFIX) && ext.contentEquals("txt")) {
                    ArrayList<HSVColor> colors = new ArrayList<HSVColor>();
                    RandomColor randomColor = new RandomColor(randomColorPackage.getItemCode(), fileName, colors);
                    // Non-short-circuit OR gives the same result as || for booleans: valid if any
                    // flag is set.
                    randomColor.setValid(randomColorPackage.isPurchaseProBundle() | randomColorPackage.isPurchase() | randomColorPackage.isEnableTry());

                    String strLine;
                    while ((strLine = br.readLine()) != null) {
                        String[] splitArray = strLine.split(",");
                        // Example: "200,50,80" becomes hue 200, saturation 0.5 and value 0.8.
                        colors.add(new HSVColor(Float.valueOf(splitArray[0]), Float.valueOf(splitArray[1])/100.0f, Float.valueOf(splitArray[2])/100.0f));
                    }

                    // An empty color file is not kept.
                    if (colors.size() > 0)
                        randomColors.add(randomColor);

                } else if (fileName.contains(ColorUtil.COLOR_PACKAGE_NAME_FILE)) {
                    String strLine = br.readLine();
                    randomColorPackage.setPackageName(strLine);
                } else if (filePath.contains("interstitial.txt")) {
                    String strLine = br.readLine();
                    randomColorPackage.setInterstitialAdId(strLine);
                } else if (filePath.contains(ColorUtil.INDEX_FILE)) {
                    String strLine = br.readLine();
                    randomColorPackage.setIndex(Integer.valueOf(strLine));
                }

                br.close();
                inputStreamReader.close();
                inputStream.close();
            } catch (FileNotFoundException e) {
                Log.i(TAG, e.toString());
                return false;
            } catch (IOException e) {
                Log.i(TAG, e.toString());
                return false;
            }
        }

        if (randomColors.size() > 0)
            randomColorPackage.setRandomColors(randomColors);

        // True only if some color file produced colors, which decides whether init keeps the
        // package.
        return randomColors.size() > 0;
    }

    /**
     * Collections.sort is stable, so packages with equal index keep the source map's iteration
     * order. Example: indexes 3, 1, 2 iterate as 1, 2, 3 in the returned map.
     */
    private HashMap<String, RandomColorPackage> sortByIndex(HashMap<String,RandomColorPackage> map)
    {
        List<RandomColorPackage> list = new LinkedList<RandomColorPackage>(map.values());

        Collections.sort(list, new Comparator<RandomColorPackage>() {
            @Override
            public int compare(RandomColorPackage colorPackage1, RandomColorPackage colorPackage2) {
                if (colorPackage1.getIndex() < colorPackage2.getIndex()) {
                    return -1;
                } else if (colorPackage1.getIndex() > colorPackage2.getIndex()) {
                    return 1;
                }
                return 0;
            }
        });

        // A LinkedHashMap keeps the sorted insertion order when iterated, even though the return
        // type is HashMap.
        HashMap<String, RandomColorPackage> sortedHashMap = new LinkedHashMap<String, RandomColorPackage>();
        for (RandomColorPackage colorPackage : list) {
            sortedHashMap.put(colorPackage.getItemCode(), colorPackage);
        }
        return sortedHashMap;
    }

    /**
     * Matches the color file name without regard to case and returns null when nothing matches.
     */
    public RandomColor getRandomColor(String packageName, String colorName) {
        if (basicPackageMap.containsKey(packageName)) {
            RandomColorPackage colorPackage = basicPackageMap.get(packageName);
            ArrayList<RandomColor> colors = colorPackage.getRandomColors();
            // A built-in package without colors ends the search here, skipping the purchasable
            // map.
            if (colors == null) return null;

            for (RandomColor color : colors) {
                if (color.getColorName().equalsIgnoreCase(colorName)) {
                    return color;
                }
            }
        }
        if (purchasePackageMap.containsKey(packageName)) {
            RandomColorPackage colorPackage = purchasePackageMap.get(packageName);
            ArrayList<RandomColor> colors = colorPackage.getRandomColors();
            if (colors == null) return null;

            for (RandomColor color : colors) {
                if (color.getColorName().equalsIgnoreCase(colorName)) {
                    return color;
                }
            }
        }
        return null;
    }
}
