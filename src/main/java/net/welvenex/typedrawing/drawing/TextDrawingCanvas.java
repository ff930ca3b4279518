/*
 * Shows the committed drawing with the in-progress stroke layered over it, and owns both bitmaps
 * that TextDrawer paints into. The committed bitmap is loaded from the current work's saved alpha
 * PNG when that file exists, and is otherwise created blank. createBitmaps must run after
 * construction and before the bitmaps are read. Partial redraws can be queued through
 * postDrawMessage. Touch events only build touchPath, which onDraw does not paint.
 */
package net.welvenex.typedrawing.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import net.welvenex.typedrawing.TypeDrawingApplication;
import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.db.DrawingWorkItem;
import net.welvenex.typedrawing.db.PreferenceManager;
import net.welvenex.typedrawing.utils.ApplicationUtils;

public class TextDrawingCanvas extends View {
	private static final String TAG = TextDrawingCanvas.class.getSimpleName(); 
	
	private static final boolean DRAWING_DEBUG_PATH = false;
	
	private Bitmap drawingBitmap;
	private Bitmap touchDrawingBitmap;

	/**
	 * Bound to the looper of the constructing thread; turns each queued InvalidateMessage into a
	 * partial invalidate there.
	 */
	private Handler drawMessageHandler = new Handler() {
    	public void handleMessage(Message message) {
    		InvalidateMessage im = (InvalidateMessage) message.obj;
    		invalidate(im.left, im.top, im.right, im.bottom);
    		
    		super.handleMessage(message);
    	}
    };
    
	private Path touchPath = new Path();
    private Paint pathPaint = new Paint(Paint.DITHER_FLAG);
    
    private Canvas allPathCanvas;
    private Bitmap allPathBitmap;
    private DrawingWorkItem currentWorkItem;
    
	/**
	 * Outside the layout editor, reads the current work id from preferences and loads its item,
	 * which createBitmaps needs for the file path.
	 */
	public TextDrawingCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		pathPaint.setAntiAlias(true);
		pathPaint.setDither(true);
		pathPaint.setColor(Color.RED);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeWidth(30);
		
		if (isInEditMode() == false) {
			String workId = PreferenceManager.getStringPref(getContext(), "current_drawing_work_id");
			currentWorkItem = DBManager.getInstance(getContext()).getDrawingWorkItem(workId);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (drawingBitmap != null) {
			canvas.drawBitmap(drawingBitmap, 0, 0, null);
		}
		
		if (touchDrawingBitmap != null) {
			canvas.drawBitmap(touchDrawingBitmap, 0, 0, null);
		}
	}
	
	public void postDrawMessage(InvalidateMessage im) {
		Message message = drawMessageHandler.obtainMessage(0, im);
		drawMessageHandler.sendMessageDelayed(message, 0);				
	}
	
	/**
	 * Each bitmap is created at most once, so later calls with another size keep the existing
	 * ones. A loaded PNG keeps its own size, not width and height. Before Honeycomb the decoded
	 * image is copied into a mutable ARGB_8888 bitmap, because canvases can only draw into mutable
	 * bitmaps.
	 */
	public void createBitmaps(int width, int height) {
		if (touchDrawingBitmap == null) {
			touchDrawingBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		
		if (drawingBitmap == null && isInEditMode() == false) {
			String drawingWorkAlphaSavedPath = TypeDrawingApplication.getApplicationDataDir()
					+ "/" + currentWorkItem.getWorkId() + "/TypeDrawing(Alpha).png";
			File file = new File(drawingWorkAlphaSavedPath);
			if (file.exists()) {
				if (ApplicationUtils.hasHoneycomb()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inMutable = true;
					drawingBitmap = BitmapFactory.decodeFile(drawingWorkAlphaSavedPath, options);
				} else {
					Bitmap tempBmp = BitmapFactory.decodeFile(drawingWorkAlphaSavedPath);
					drawingBitmap = tempBmp.copy(Bitmap.Config.ARGB_8888, true);
					tempBmp.recycle();
				}
			} else {
				drawingBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
		}
		
	}
	
	public Bitmap getDrawingBitmap() {
		return drawingBitmap;
	}
	
	public Bitmap getTouchDrawingBitmap() {
		return touchDrawingBitmap;
	}
	
	/**
	 * Both bitmaps must exist, so createBitmaps must have run before this.
	 */
	public void onDestroy() {
		if (drawingBitmap.isRecycled() == false) {
			drawingBitmap.recycle();
			drawingBitmap = null;
		}
		
		if (touchDrawingBitmap.isRecycled() == false) {
			touchDrawingBitmap.recycle();
			touchDrawingBitmap = null;
		}
	}
	
	/**
	 * Erases only the committed drawing; the in-progress stroke bitmap is left as is.
	 */
	public void clear() {
		Canvas tempBitmapCanvas = new Canvas(drawingBitmap);
		tempBitmapCanvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
	}
	
    private void touchStart(float x, float y) {
        touchPath.reset();
        touchPath.moveTo(x, y);
    }
    
    /**
     * Marks each move point with a 2×2 square instead of a connected line.
     */
    private void touchMove(float x, float y) {
    	touchPath.addRect(x, y, x + 2, y + 2, Path.Direction.CCW);
    }
    
    private void touchUp(float x, float y) {
        touchPath.reset();
    }

	/**
	 * Masking drops the pointer index bits, so multi-touch variants match their base actions.
	 */
	public void setTouchEvent(MotionEvent event) {
		float x = event.getX();
        float y = event.getY();
         
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            touchStart(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            touchMove(x, y);
            break;
        case MotionEvent.ACTION_UP:
            touchUp(x, y);
            break;
        }
	}
}
