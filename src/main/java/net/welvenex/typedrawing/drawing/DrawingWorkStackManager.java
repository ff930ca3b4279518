/*
 * Keeps a history of up to ten drawing edits for undo and redo, each pairing a region with before
 * and after bitmaps and a text index. add pushes an entry and discards anything redoable.
 * getUndoWork and getRedoWork move two cursors over the list. All three report availability
 * through the callback, which must be set before any of them is called.
 */
package net.welvenex.typedrawing.drawing;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class DrawingWorkStackManager {

    /**
     * isNewItem is true only when the call comes from add.
     */
    public interface UndoRedoResultCallback {
        public void onUndoRedoResult(boolean undoResult, boolean redoResult, boolean isNewItem);
    }

    private static final int STACK_SIZE = 10;
    private static final String TAG = DrawingWorkStackManager.class.getSimpleName();
    private ArrayList<DrawingWorkStackItem> workList = new ArrayList<DrawingWorkStackItem>();
    private UndoRedoResultCallback undoRedoResultCallback;

    /**
     * Index of the entry the next undo returns; -1 once everything is undone.
     */
    private int undoIndex = 0;
    /**
     * Index of the entry the next redo returns; equals the list size when nothing is redoable.
     */
    private int redoIndex = 0;

    public void setUndoRedoResultCallback(UndoRedoResultCallback callback) {
        this.undoRedoResultCallback = callback;
    }

    public synchronized void add(Rect rect, Bitmap undoWork, Bitmap redoWork, int textIndex) {
        // Drop any items after the current position before pushing a new one
        while (workList.size() > undoIndex + 1) {
            // With five entries and undoIndex 2, entries 4 and 3 are removed and cleared here, so
            // a new edit ends the redo branch; at undoIndex -1 the whole list goes.
            DrawingWorkStackItem workStackItem = workList.remove(workList.size() - 1);
            workStackItem.clear();
        }

        workList.add(new DrawingWorkStackItem(rect, undoWork, redoWork, textIndex));

        if (workList.size() > STACK_SIZE) {
            // Past the limit, the oldest entry is evicted and cleared.
            DrawingWorkStackItem workStackItem = workList.remove(0);
            workStackItem.clear();
        }

        undoIndex = workList.size() - 1;
        redoIndex = workList.size();
        undoRedoResultCallback.onUndoRedoResult(true, false, true);

        Log.i(TAG, "List size : " + workList.size() + " undoIndex : " + undoIndex);
    }

    public DrawingWorkStackItem getUndoWork() {
        DrawingWorkStackItem workStackItem = null;

        if (workList.size() == 0 || undoIndex < 0)
            return null;

        // Pulls back a cursor left beyond the end, for example after clearStack, which keeps both
        // indices.
        if (undoIndex > workList.size() - 1)
            undoIndex = workList.size() - 1;

        // The entry being undone becomes the next redo: with three entries, undo returns item 2
        // and leaves undoIndex 1 and redoIndex 2.
        redoIndex = undoIndex;

        Log.i(TAG, "Previous index : " + undoIndex);

        workStackItem = workList.get(undoIndex);
        undoIndex--;

        undoRedoResultCallback.onUndoRedoResult(hasUndoWork(), hasRedoWork(), false);

        return workStackItem;
    }

    public DrawingWorkStackItem getRedoWork() {
        DrawingWorkStackItem workStackItem = null;

        if (workList.size() == 0 || redoIndex > workList.size() - 1)
            return null;

        if (redoIndex < 0)
            redoIndex = 0;

        // From that state, redo returns item 2 and sets undoIndex 2 and redoIndex 3, as after add.
        undoIndex = redoIndex;

        Log.i(TAG, "getNext index : " + redoIndex);

        workStackItem = workList.get(redoIndex);
        redoIndex++;

        undoRedoResultCallback.onUndoRedoResult(hasUndoWork(), hasRedoWork(), false);

        return workStackItem;
    }

    public boolean hasUndoWork() {
        if (workList.size() == 0 || undoIndex < 0)
            return false;

        return true;
    }

    public boolean hasRedoWork() {
        if (workList.size() == 0 || redoIndex > workList.size() - 1)
            return false;

        return true;
    }

    public void clearStack() {
        Iterator<DrawingWorkStackItem> groupItr = workList.iterator();

        while (groupItr.hasNext()) {
            DrawingWorkStackItem item = groupItr.next();
            item.clear();
            groupItr.remove();
        }
    }

    public void resetTextIndex() {
        for (DrawingWorkStackItem item : workList) {
            item.resetTextIndex();
        }
    }
}
