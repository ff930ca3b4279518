/*
 * Stores the app's data in one SQLite database with three tables: per-drawing background settings
 * keyed by a drawing id, an archive of typed texts ordered by a millisecond timestamp kept as
 * text, and an inventory of items with purchase flags and a trial start time. Callers get the
 * single shared instance from getInstance. Each data method opens the writable database through
 * getDB, runs its query or write, then closes the cursor and the database before returning
 * DrawingWorkItem, TextItem or ItemPackage objects. No connection is held between calls. The
 * nested helper creates the tables and seeds three texts when the database file is first created.
 */
package net.welvenex.typedrawing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.welvenex.typedrawing.settings.color.HSVColor;
import net.welvenex.typedrawing.utils.ItemPackage;
import net.welvenex.typedrawing.utils.ItemPurchaseUtil;
import net.welvenex.typedrawing.utils.color.ColorUtil;

public class DBManager {
	private static final String TAG = DBManager.class.getSimpleName();

	/* Database fields define */
	private static final String DATABASE_NAME = "TypeDrawing.db";
	
	/**
	 * Primary key column shared by all three tables; text archive rows are addressed by it in
	 * updateText and deleteText, while the other tables are addressed by drawing_id or code.
	 */
	private static final String _ID = "_id";
	
	private static final String TABLE_DRAWING_WORK = "DrawingArchive";
	/**
	 * drawing_id has no unique constraint, so several rows can share one id; lookups by it read
	 * the first match, and updates and deletes touch every match.
	 */
	private static final String DW_DRAWING_ID = "drawing_id";
	private static final String DW_BG_COLOR_TYPE = "bg_color_type";
	private static final String DW_BG_PRESET_COLOR_ITEM = "bg_preset_color_item";
	private static final String DW_BG_COLOR_HUE = "bg_color_hue";
	private static final String DW_BG_COLOR_SATURATION = "bg_color_saturation";
	private static final String DW_BG_COLOR_BRIGHTNESS = "bg_color_brightness";
	private static final String DW_PHOTO_OPACITY = "photo_opacity";
	/**
	 * Stored as 0 or 1; reads treat only the value 1 as dirty.
	 */
	private static final String DW_IS_DIRTY = "is_dirty";
	/**
	 * Hue, saturation and brightness sit in three float columns and are rebuilt into an HSVColor
	 * on every read.
	 */
	private static final String TABLE_DRAWING_CREATE =
        "create table " + TABLE_DRAWING_WORK + " (" + _ID + " integer primary key autoincrement, "
        + DW_DRAWING_ID + " text, "
        + DW_BG_COLOR_TYPE + " integer, "
        + DW_BG_PRESET_COLOR_ITEM + " integer, "
        + DW_BG_COLOR_HUE + " float, "
        + DW_BG_COLOR_SATURATION + " float, "
        + DW_BG_COLOR_BRIGHTNESS + " float, "
        + DW_PHOTO_OPACITY + " float, "
        + DW_IS_DIRTY + " integer "
        + ");";
	
    private static final String TABLE_TEXT_ARCHIVE = "TextArchive";
    /**
     * Holds System.currentTimeMillis() as text, so ORDER BY compares strings; this matches numeric
     * order only while all values have the same number of digits.
     */
    private static final String TA_ORDER = "text_order";
    private static final String TA_INPUT_TEXT = "input_text";
    private static final String TABLE_TEXT_ARCHIVE_CREATE =
        "create table " + TABLE_TEXT_ARCHIVE + " (" + _ID + " integer primary key autoincrement, "
        + TA_INPUT_TEXT + " text, "
        + TA_ORDER + " text "
        + ");";
    
    private static final String TABLE_INVENTORY = "Inventory";
    private static final String ITEM_TYPE = "type";
    private static final String ITEM_CODE = "code";
    private static final String ITEM_PURCHASE_PRO_BUNDLE = "purchase_pro_bundle";
    private static final String ITEM_PURCHASE = "purchase";
    /**
     * Millisecond timestamp as text of when a trial began; reads parse it with Long.valueOf, so it
     * must hold a number.
     */
    private static final String ITEM_TRY_DATE = "try_date";
    private static final String TABLE_INVENTORY_CREATE =
        "create table " + TABLE_INVENTORY + " (" + _ID + " integer primary key autoincrement, "
        + ITEM_TYPE + " integer, "
        + ITEM_CODE + " text, "
        + ITEM_PURCHASE_PRO_BUNDLE + " integer, "
        + ITEM_PURCHASE + " integer, "
        + ITEM_TRY_DATE + " text "
        + ");";
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on devices that already have the
	 * database.
	 */
	private static final int DATABASE_VERSION = 1;

	// try period in minutes
	private static final int TRY_VALID_TIME_AD_MOB = 60;
	private static final int TRY_VALID_TIME_AD_COLONY = 1440;

	/**
	 * Only the singleton's copy is used, because getDB reads it through the static instance.
	 */
	private DatabaseHelper dbHelper = null;
	private static DBManager instance = null;
	
	/**
	 * Inner, not static, so onCreate can call the outer addDefaultText.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
				
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("DatabaseHelper", "onCreate");

			db.execSQL(TABLE_TEXT_ARCHIVE_CREATE);
			db.execSQL(TABLE_DRAWING_CREATE);
			db.execSQL(TABLE_INVENTORY_CREATE);
			
			// insert default text into text archive
			addDefaultText(db, "Happy Birthday! ", System.currentTimeMillis());
			addDefaultText(db, "I Love You ", System.currentTimeMillis() + 20);
			addDefaultText(db, "Welcome to TypeDrawing ", System.currentTimeMillis() + 40);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i(TAG, "Upgrading db from version"
					+ oldVersion + " to" + newVersion + ", which will destroy all old data");

			db.execSQL("DROP TABLE IF EXISTS data");
			onCreate(db);
		}
	}
	
	/******************************************************************
	 * constructor (disabled for singleton)
	 ******************************************************************/
	private DBManager(Context ctx) {
        // Building the helper does not open the file; it is created and onCreate runs on the first
        // getWritableDatabase call.
        dbHelper = new DatabaseHelper(ctx);
    }
	
	/**
	 * get instance
	 * @throws SQLException
	 */
	public static DBManager getInstance(Context ctx) throws SQLException
	{
		// Creates the instance on the first call only; later calls ignore their ctx and return the
		// same object.
		if(instance == null) {                                                                                                                             
			instance = new DBManager(ctx);
		}
		
		return instance;
	}

	/******************************************************************
	 * open writable database instance
	 ******************************************************************/
	private SQLiteDatabase getDB() {
		// Goes through the static instance, so every caller shares one helper and one database
		// file.
		return instance.dbHelper.getWritableDatabase();
	}

	
	/**************************************
	 * add default text(Only for DBHelper)
	 **************************************/
	private void addDefaultText(SQLiteDatabase db, String str, long timeOrder)
	{
		// Writes to the database handed to onCreate rather than calling getDB, since the helper is
		// still opening it, and leaves it open for the helper to manage.
		ContentValues cv = new ContentValues();
		cv.put(TA_INPUT_TEXT, str);
		cv.put(TA_ORDER, String.valueOf(timeOrder));
		db.insert(TABLE_TEXT_ARCHIVE, null, cv);
	}
	
    /**
	 * get DrawingWorkItem
	 */
	public DrawingWorkItem getDrawingWorkItem(String drawingId) {
		SQLiteDatabase db = getDB();
		final String[] projection = new String[] {
				_ID,
				DW_DRAWING_ID,
				DW_BG_COLOR_TYPE,
				DW_BG_PRESET_COLOR_ITEM,
				DW_BG_COLOR_HUE,
				DW_BG_COLOR_SATURATION,
				DW_BG_COLOR_BRIGHTNESS,
				DW_PHOTO_OPACITY,
				DW_IS_DIRTY
        };
		
		// Bound argument, so the id is never spliced into the SQL text.
		Cursor cursor = db.query(TABLE_DRAWING_WORK, projection, DW_DRAWING_ID + "=?", 
				new String[] {drawingId}, null, null, null);
		
		DrawingWorkItem res = null;
		// Only the first matching row is read; the method returns null when no row matches.
		if(cursor.moveToNext()) {
			String drawing_id = cursor.getString(cursor.getColumnIndex(DW_DRAWING_ID));
			int bgColorType = cursor.getInt(cursor.getColumnIndex(DW_BG_COLOR_TYPE));
			int presetColorItem = cursor.getInt(cursor.getColumnIndex(DW_BG_PRESET_COLOR_ITEM));
			float bgHue = cursor.getFloat(cursor.getColumnIndex(DW_BG_COLOR_HUE));
			float bgSat = cursor.getFloat(cursor.getColumnIndex(DW_BG_COLOR_SATURATION));
			float bgBrightness = cursor.getFloat(cursor.getColumnIndex(DW_BG_COLOR_BRIGHTNESS));
			float photoOpacity = cursor.getFloat(cursor.getColumnIndex(DW_PHOTO_OPACITY));
			boolean isDirty = cursor.getInt(cursor.getColumnIndex(DW_IS_DIRTY)) == 1; 
					
			// The row's values are already copied into locals, so closing before building the item
			// is safe.
			cursor.close();
			db.close();

			// The stored int is mapped back to its enum by getType, and the HSVColor built here is
			// copied into a ReadOnlyHSVColor by the constructor.
			res = new DrawingWorkItem(
					drawing_id, 
					ColorUtil.ColorType.getType(bgColorType),
					presetColorItem, 
					new HSVColor(bgHue, bgSat, bgBrightness),
					photoOpacity,
					isDirty);
		}
		else {
			cursor.close();
			db.close();
		}
		
		return res;
	}

	/**
	 * get All DrawingWorkItem List Order by drawing_id
	 */
	public ArrayList<DrawingWorkItem> getAllDrawingWorkItem() {
		SQLiteDatabase db = getDB();
		
		final String[] projection = new String[] {
				_ID,
				DW_DRAWING_ID,
				DW_BG_COLOR_TYPE,
				DW_BG_PRESET_COLOR_ITEM,
				DW_BG_COLOR_HUE,
				DW_BG_COLOR_SATURATION,
				DW_BG_COLOR_BRIGHTNESS,
				DW_PHOTO_OPACITY,
				DW_IS_DIRTY
        };
		
		
		// Sorted by drawing_id as text, descending.
		Cursor cursor = db.query(TABLE_DRAWING_WORK, projection, 
				null, null, null, null, DW_DRAWING_ID + " DESC");
		
		ArrayList<DrawingWorkItem> workList = new ArrayList<DrawingWorkItem>();
		// An empty table yields an empty list, not null.
		while(cursor.moveToNext()) {
			String drawingId = cursor.getString(cursor.getColumnIndex(DW_DRAWING_ID));         
			int bgColorType = cursor.getInt(cursor.getColumnIndex(DW_BG_COLOR_TYPE));
			int presetColorItem = cursor.getInt(cursor.getColumnIndex(DW_BG_PRESET_COLOR_ITEM));
			float bgHue = cursor.getFloat(cursor.getColumnIndex(DW_BG_COLOR_HUE));
			float bgSat = cursor.getFloat(cursor.getColumnIndex(DW_BG_COLOR_SATURATION));
			float bgBrightness = cursor.getFloat(cursor.getColumnIndex(DW_BG_COLOR_BRIGHTNESS));
			float photoOpacity = cursor.getFloat(cursor.getColumnIndex(DW_PHOTO_OPACITY));
			boolean isDirty = cursor.getInt(cursor.getColumnIndex(DW_IS_DIRTY)) == 1; 

			DrawingWorkItem item = new DrawingWorkItem(
					drawingId, 
					ColorUtil.ColorType.getType(bgColorType),
					presetColorItem,
					new HSVColor(bgHue, bgSat, bgBrightness),
					photoOpacity,
					isDirty);
			
			workList.add(item);
		}
		
		cursor.close();
		db.close();
		
		return workList;
	}
	
	/**
	 * delete DrawingWorkItem
	 */
	public void deleteDrawingWork(String drawingId) {
		SQLiteDatabase db = getDB();
		
		// Removes every row with this drawing id; does nothing when none match.
		db.delete(TABLE_DRAWING_WORK, DW_DRAWING_ID + "=?", new String[] {drawingId});
		db.close();
	}

	/**
	 * add DrawingWork
	 */
	public void addDrawingWork(DrawingWorkItem workItem) {
		SQLiteDatabase db = getDB();
		ContentValues cv = new ContentValues();
        cv.put(DW_DRAWING_ID, workItem.getWorkId());
        // Stores the enum's int value, which getType turns back into the enum on read.
        cv.put(DW_BG_COLOR_TYPE, workItem.getBgColorType().getValue());
        cv.put(DW_BG_PRESET_COLOR_ITEM, workItem.getPresetColorItem());
        cv.put(DW_BG_COLOR_HUE, workItem.getBgColor().getHue());
        cv.put(DW_BG_COLOR_SATURATION, workItem.getBgColor().getSaturation());
        cv.put(DW_BG_COLOR_BRIGHTNESS, workItem.getBgColor().getBrightness());
        cv.put(DW_PHOTO_OPACITY, workItem.getPhotoOpacity());
        // New rows are always marked dirty, whatever the item's own flag; updateDrawingWork writes
        // the item's flag instead.
        cv.put(DW_IS_DIRTY, 1);
        
        db.insert(TABLE_DRAWING_WORK, null, cv);
		db.close();
	}
	
	/**
	 * update DrawingWork
	 */
	public void updateDrawingWork(DrawingWorkItem workItem) {
		SQLiteDatabase db = getDB();
		ContentValues cv = new ContentValues();
        // drawing_id is left out, so the key never changes; if no row has this id, nothing is
        // written and no row is added.
        cv.put(DW_BG_COLOR_TYPE, workItem.getBgColorType().getValue());
        cv.put(DW_BG_PRESET_COLOR_ITEM, workItem.getPresetColorItem());
        cv.put(DW_BG_COLOR_HUE, workItem.getBgColor().getHue());
        cv.put(DW_BG_COLOR_SATURATION, workItem.getBgColor().getSaturation());
        cv.put(DW_BG_COLOR_BRIGHTNESS, workItem.getBgColor().getBrightness());
        cv.put(DW_PHOTO_OPACITY, workItem.getPhotoOpacity());
        cv.put(DW_IS_DIRTY, workItem.isDirty() ? 1 : 0);
        db.update(TABLE_DRAWING_WORK, cv, DW_DRAWING_ID + "=?",	new String[] {workItem.getWorkId()});
        db.close();
	}

	/******************************************************************
	 * add Item into TextArchive
	 ******************************************************************/
	public void addText(String text) {
		SQLiteDatabase db = getDB();
		
		ContentValues cv = new ContentValues();
        cv.put(TA_INPUT_TEXT, text);
        // Now in milliseconds, so a newly added text sorts first in getTextList.
        cv.put(TA_ORDER, String.valueOf(System.currentTimeMillis()));
        db.insert(TABLE_TEXT_ARCHIVE, null, cv);
        db.close();
	}
	                                           
	/**************************************
	 * update text in TextArchive
	 **************************************/
	public void updateText(TextItem item) {
		SQLiteDatabase db = getDB();
		ContentValues cv = new ContentValues();
        // Only the order column is refreshed to now, which moves the entry to the top of
        // getTextList; its stored text stays as it was.
        cv.put(TA_ORDER, String.valueOf(System.currentTimeMillis()));
        db.update(TABLE_TEXT_ARCHIVE, cv, _ID + "=?", new String[] {String.valueOf(item.getId())});
        db.close();
	}
	
	/**************************************
	 * delete text in TextArchive
	 **************************************/
	public void deleteText(int id) {
		SQLiteDatabase db = getDB();
		db.delete(TABLE_TEXT_ARCHIVE, _ID + "=?", new String[] {String.valueOf(id)});
		db.close();
	}

	/**************************************
	 * get text list in TextArchive
	 **************************************/
	public ArrayList<TextItem> getTextList() {
		SQLiteDatabase db = getDB();
		
		final String[] projection = new String[] {
				_ID,
				TA_ORDER,
				TA_INPUT_TEXT
        };
		
		// Newest order value first, compared as text.
		Cursor cursor = db.query(TABLE_TEXT_ARCHIVE, projection, null, null, null, null, TA_ORDER + " DESC");
		
		ArrayList<TextItem> resList = new ArrayList<TextItem>();

		while(cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex(_ID));
			// The order string is parsed back to a number; a non-numeric value would throw
			// NumberFormatException here.
			long textOrder = Long.valueOf(cursor.getString(cursor.getColumnIndex(TA_ORDER)));
			String inputText = cursor.getString(cursor.getColumnIndex(TA_INPUT_TEXT));
			
			TextItem item = new TextItem(id, textOrder, inputText);
			resList.add(item);
		}
		
		cursor.close();
		db.close();
		
		return resList;
	}
	
	
	/**
	 * Judge if user has paid
	 */
	public boolean isPaidUser() {
		SQLiteDatabase db = getDB();

		// just check if inventory has at least one purchased item, if so - return true
		Cursor cursor = db.query(
			TABLE_INVENTORY, null, ITEM_PURCHASE + "=?",
			new String[] {"1"}, null, null, null);
		
		// Only whether any row exists matters, so the columns are never read.
		if(cursor.moveToNext()) {
			cursor.close();
			db.close();
			return true;
		}
		else {
			cursor.close();
			db.close();
			return false;
		}
	}

	/**
	 * Get Inventory item list
	 */
	public ArrayList<ItemPackage> getInventoryItemList() {
		SQLiteDatabase db = getDB();
		
		final String[] projection = new String[] {
				ITEM_TYPE,
				ITEM_CODE,
				ITEM_PURCHASE_PRO_BUNDLE,
				ITEM_PURCHASE,
				ITEM_TRY_DATE
        };
		
		Cursor cursor = db.query(
				TABLE_INVENTORY, projection, null,
				null, null, null, null);
		
		ArrayList<ItemPackage> packageList = new ArrayList<ItemPackage>();
		while(cursor.moveToNext()) {
			int itemType = cursor.getInt(cursor.getColumnIndex(ITEM_TYPE));
			String itemCode = cursor.getString(cursor.getColumnIndex(ITEM_CODE));
			int purchaseProBundle = cursor.getInt(cursor.getColumnIndex(ITEM_PURCHASE_PRO_BUNDLE));
			int purchase = cursor.getInt(cursor.getColumnIndex(ITEM_PURCHASE));
			String strTryDate = cursor.getString(cursor.getColumnIndex(ITEM_TRY_DATE));

			// Calculate time interval
			long current = System.currentTimeMillis();
			// Example: a trial started 30 minutes ago gives diff 1,800,000 ms, which is 30
			// minutes, and 30 < 60 marks the trial active; 90 minutes gives false.
			long diff = current - Long.valueOf(strTryDate);
			// get mins from milliseconds
			long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
			
			ItemPackage pkg = new ItemPackage(
					ItemPurchaseUtil.ItemType.getType(itemType),
					itemCode,
					purchaseProBundle == 1,
					purchase == 1,
					minutes < TRY_VALID_TIME_AD_MOB,
					Long.valueOf(strTryDate));
			
			packageList.add(pkg);
		}
		
		cursor.close();
		db.close();
		
		return packageList;
	}
	
	/**
	 * get Inventory Item
	 */
	public ItemPackage getInventoryItem(String itemCode) {
		SQLiteDatabase db = getDB();
		
		final String[] projection = new String[] {
				ITEM_TYPE,
				ITEM_CODE,
				ITEM_PURCHASE_PRO_BUNDLE,
				ITEM_PURCHASE,
				ITEM_TRY_DATE
        };
		
		Cursor cursor = db.query(
				TABLE_INVENTORY, projection, ITEM_CODE + "=?",
				new String[] {itemCode}, null, null, null);
		
		ItemPackage pkg = null;
		
		if(cursor.moveToNext()) {
			int itemType = cursor.getInt(cursor.getColumnIndex(ITEM_TYPE));
			// Reassigned from the row, so it holds the same code the query matched.
			itemCode = cursor.getString(cursor.getColumnIndex(ITEM_CODE));
			int purchaseProBundle = cursor.getInt(cursor.getColumnIndex(ITEM_PURCHASE_PRO_BUNDLE));
			int purchase = cursor.getInt(cursor.getColumnIndex(ITEM_PURCHASE));
			String strTryDate = cursor.getString(cursor.getColumnIndex(ITEM_TRY_DATE));

			// Calculate time interval
			long current = System.currentTimeMillis();
			long diff = current - Long.valueOf(strTryDate);
			// get mins from milliseconds
			long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
			
			pkg = new ItemPackage(
					ItemPurchaseUtil.ItemType.getType(itemType),
					itemCode,
					purchaseProBundle == 1,
					purchase == 1,
					minutes < TRY_VALID_TIME_AD_MOB,
					Long.valueOf(strTryDate));
		}
		
		cursor.close();
		db.close();
		
		// Null when no row has this code.
		return pkg;
	}
	
	/**
	 * set Item Purchase by item code
	 */
	public void setItemPurchase(boolean isPurchased, String itemCode) {
		SQLiteDatabase db = getDB();

		ContentValues cv = new ContentValues();
        cv.put(ITEM_PURCHASE, isPurchased ? 1 : 0);
        // Changes only rows that already exist; an unknown code writes nothing.
        db.update(TABLE_INVENTORY, cv, ITEM_CODE + "=?", new String[] {itemCode});
        db.close();
	}
	
	
	/**************************************
	 * set Item Try Enabled
	 **************************************/
	public void setItemTryEnabled(String itemCode) {
		SQLiteDatabase db = getDB();
		
		ContentValues cv = new ContentValues();
        // Restarts the trial at now; the inventory readers then treat it as active for the next 60
        // minutes. An unknown code writes nothing.
        cv.put(ITEM_TRY_DATE, String.valueOf(System.currentTimeMillis()));
        db.update(TABLE_INVENTORY, cv, ITEM_CODE + "=?", new String[] {itemCode});
        db.close();
	}
	
	
	/**
	 *  update inventory Item
	 */
	public void updateInventoryItem(ItemPackage pkg)
	{
		// Inserts or updates by item code: the query only checks whether a row with this code
		// exists, and the write then sets every column from pkg.
		SQLiteDatabase db = getDB();
		
		final String[] projection = new String[] {
				ITEM_CODE
        };
		
		Cursor cursor = db.query(
				TABLE_INVENTORY,
				projection, 
				ITEM_CODE + "=?",
				new String[] {pkg.getItemCode()}, 
				null, null, null);
		
		ContentValues cv = new ContentValues();
		
        cv.put(ITEM_TYPE, pkg.getItemType().getValue());
        cv.put(ITEM_CODE, pkg.getItemCode());
        cv.put(ITEM_TRY_DATE, String.valueOf(pkg.getTryDate()));
        cv.put(ITEM_PURCHASE, pkg.isPurchase() ? 1 : 0);
        cv.put(ITEM_PURCHASE_PRO_BUNDLE, pkg.isPurchaseProBundle() ? 1 : 0);

        // insert or update
        boolean isNeedInsert = !cursor.moveToNext();
        cursor.close();
        
    	long id = 0;
        if(isNeedInsert) {
        	id = db.insert(TABLE_INVENTORY, null, cv);
        }
        else
        {
        	id = db.update(TABLE_INVENTORY, cv, ITEM_CODE + "=?",	new String[] {pkg.getItemCode()});
        }
        
        db.close();
	}
	
	/**
	 *  set Pro Bundle Purchase 
	 */
	public void setProBundlePurchase(boolean isPurchased)
	{
		// Sets purchase_pro_bundle on every inventory row, one update per _id; the purchase column
		// is untouched and an empty table is left as it is.
		SQLiteDatabase db = getDB();
		
		ContentValues cv = null;
		int val = isPurchased ? 1 : 0;
		
		final String[] projection = new String[] {
				_ID
        };

		Cursor cursor = db.query(
			TABLE_INVENTORY, projection, null, null, null, null, null);
		
		while(cursor.moveToNext()) {
			// every item in the table need to be updated
			int id = cursor.getInt(cursor.getColumnIndex(_ID));

			cv = new ContentValues();
	        cv.put(ITEM_PURCHASE_PRO_BUNDLE, val);
	        db.update(TABLE_INVENTORY, cv, _ID + "=?", new String[] {String.valueOf(id)});
		}
		
		cursor.close();
		db.close();
	}

}
