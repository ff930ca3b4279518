/*
 * Records one undo/redo step: the canvas pixels before and after a stroke, the stroke's bounding
 * rectangle and a text index. The constant bitmapSaveType picks one of five storage strategies,
 * and the constructor, both getters and clear() switch on it in the same way. In the selected
 * JniBitmapWithoutCopy mode, only the bounding-rect region of each bitmap goes to native code
 * under a generated name. That name is the key later used to fetch, draw or free the pixels.
 */
package net.welvenex.typedrawing.drawing;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.File;

import net.welvenex.typedrawing.TypeDrawingApplication;
import net.welvenex.typedrawing.bitmaputil.BitmapUtil;

public class DrawingWorkStackItem {

    private enum BitmapSaveType {
        Bitmap,
        JniBitmap,
        JniBitmapWithoutCopy,
        CompressedPNG,
        PngFile
    }

    /**
     * Changing this constant changes storage for every item. drawBitmapDirect uses undoName and
     * redoName, which the Bitmap and CompressedPNG modes leave null.
     */
    private static final BitmapSaveType bitmapSaveType = BitmapSaveType.JniBitmapWithoutCopy;

    private String undoName;
    private String redoName;

    private byte[] undoCompressed;
    private byte[] redoCompressed;

    private Bitmap undoBitmap;
    private Bitmap redoBitmap;

    /**
     * Holds the text index passed in at construction, returned unchanged by getTextIndex until
     * resetTextIndex sets it and endTextIndex to 0.
     */
    private int textIndex;
    /** The text index after the stroke, recorded when it is undone so that redo continues there. */
    private int endTextIndex;
    private Rect boundingRect;

    public DrawingWorkStackItem(Rect boundRect, Bitmap undoBitmap, Bitmap redoBitmap, int textIndex) {

        switch(bitmapSaveType){
            case Bitmap:
                this.undoBitmap = undoBitmap;
                this.redoBitmap = redoBitmap;
                break;

            case PngFile:
                // Each name joins the app data directory, an undo_ or redo_ prefix and the current
                // time in milliseconds, read separately for each name.
                undoName = TypeDrawingApplication.getApplicationDataDir() + "/undo_" + System.currentTimeMillis() + ".png";
                BitmapUtil.saveBitmapToFile(undoName, undoBitmap);

                redoName = TypeDrawingApplication.getApplicationDataDir() + "/redo_" + System.currentTimeMillis() + ".png";
                BitmapUtil.saveBitmapToFile(redoName, redoBitmap);

                break;

            case JniBitmap:

                undoName = TypeDrawingApplication.getApplicationDataDir() + "/undo_" + System.currentTimeMillis() + ".png";
                BitmapUtil.nativeStoreBitmap(undoName, undoBitmap);

                redoName = TypeDrawingApplication.getApplicationDataDir() + "/redo_" + System.currentTimeMillis() + ".png";
                BitmapUtil.nativeStoreBitmap(redoName, redoBitmap);

                break;

            case JniBitmapWithoutCopy:
                undoName = TypeDrawingApplication.getApplicationDataDir() + "/undo_" + System.currentTimeMillis() + ".png";
                // Only the pixels inside boundRect are stored, so restoring must use this same
                // rectangle, which the item keeps in boundingRect.
                BitmapUtil.nativeStoreBitmapRegion(boundRect.left, boundRect.top, boundRect.right, boundRect.bottom, undoName, undoBitmap);
                redoName = TypeDrawingApplication.getApplicationDataDir() + "/redo_" + System.currentTimeMillis() + ".png";
                BitmapUtil.nativeStoreBitmapRegion(boundRect.left, boundRect.top, boundRect.right, boundRect.bottom, redoName, redoBitmap);
                break;

            case CompressedPNG:
                undoCompressed = BitmapUtil.compress(undoBitmap, Bitmap.CompressFormat.PNG, 100);
                redoCompressed = BitmapUtil.compress(redoBitmap, Bitmap.CompressFormat.PNG, 100);
                break;
        }

        this.textIndex = textIndex;
        // The rect is copied, so later changes to the caller's boundRect do not move this item's
        // region.
        this.boundingRect = new Rect(boundRect);
    }

    public Bitmap getUndoBitmap(){
        Bitmap tempBitmap = null;
        switch(bitmapSaveType){
            case Bitmap:
                tempBitmap = undoBitmap;
                break;

            case PngFile:
                tempBitmap = BitmapUtil.decode(undoName);
                break;

            case JniBitmap:
            case JniBitmapWithoutCopy:
                tempBitmap = BitmapUtil.nativeGetBitmap(undoName);
                break;

            case CompressedPNG:
                tempBitmap = BitmapUtil.decode(undoCompressed);
                break;
        }

        return tempBitmap;
    }

    /**
     * Writes the stored region named by undoName or redoName straight into dstBitmap at
     * boundingRect's coordinates, instead of returning a Bitmap as getUndoBitmap and getRedoBitmap
     * do.
     */
    public void drawBitmapDirect(Bitmap dstBitmap, boolean isUndo) {
        String tempName;

        if(isUndo) {
            tempName = undoName;
        }else{
            tempName = redoName;
        }

        BitmapUtil.nativeDrawBitmapDirect(tempName, dstBitmap, boundingRect.left, boundingRect.top, boundingRect.right, boundingRect.bottom);
    }

    public Bitmap getRedoBitmap(){
        Bitmap tempBitmap = null;
        switch(bitmapSaveType){
            case Bitmap:
                tempBitmap = redoBitmap;
                break;

            case PngFile:
                tempBitmap = BitmapUtil.decode(redoName);
                break;

            case JniBitmap:
            case JniBitmapWithoutCopy:
                tempBitmap = BitmapUtil.nativeGetBitmap(redoName);
                break;

            case CompressedPNG:
                tempBitmap = BitmapUtil.decode(redoCompressed);
                break;
        }
        return tempBitmap;
    }

    /**
     * Releases the stored pixels and sets boundingRect to null, so the item must not be used
     * afterwards: getBoundingRect then returns null and drawBitmapDirect would throw
     * NullPointerException. In Bitmap mode the bitmaps passed to the constructor are recycled, so
     * the caller must not keep drawing them.
     */
    public void clear(){
        switch(bitmapSaveType){
            case Bitmap:
                undoBitmap.recycle();
                redoBitmap.recycle();
                break;

            case PngFile:
                File tempFile = new File(undoName);
                if(tempFile.exists()){
                    tempFile.delete();
                }

                tempFile = new File(redoName);
                if(tempFile.exists()){
                    tempFile.delete();
                }
                break;

            case JniBitmap:
            case JniBitmapWithoutCopy:
                BitmapUtil.nativeRemoveBitmap(undoName);
                BitmapUtil.nativeRemoveBitmap(redoName);
                break;

            case CompressedPNG:
                undoCompressed = null;
                redoCompressed = null;
                break;
        }
        boundingRect = null;
    }

    public void resetTextIndex(){
        textIndex = 0;
        endTextIndex = 0;
    }

    public int getTextIndex() {
        return textIndex;
    }

    public int getEndTextIndex() {
        return endTextIndex;
    }

    public void setEndTextIndex(int endTextIndex) {
        this.endTextIndex = endTextIndex;
    }

    public Rect getBoundingRect() {
        return boundingRect;
    }
}
