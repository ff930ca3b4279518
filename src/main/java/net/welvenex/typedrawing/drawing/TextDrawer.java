/*
 * Lays a repeating string out one character at a time along touch strokes. Each stroke is painted
 * onto a per-stroke bitmap and merged into a committed bitmap when the stroke ends. setTouchEvent
 * routes each event, by the fixed dispatch mode, to processTouchEvent, which calls drawReady on
 * down, drawText on each move, and drawEnd on up or when a second pointer comes down. Each
 * finished stroke is pushed to the work stack with its bounding box and the string index it
 * started at, and undo and redo use these to restore both the pixels and the position in the
 * string. The view, bitmap, work-stack and text-info setters must run before the first touch
 * event, because the drawing methods use those fields without null checks.
 */
package net.welvenex.typedrawing.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

import net.welvenex.typedrawing.TypeDrawingApplication;
import net.welvenex.typedrawing.settings.color.HSVColor;
import net.welvenex.typedrawing.utils.Vector2F;
import net.welvenex.typedrawing.utils.color.ColorUtil;
import net.welvenex.typedrawing.utils.font.FontUtil;
import net.welvenex.typedrawing.utils.text.DrawingTextInfo;
import net.welvenex.typedrawing.utils.text.TextUtil;

public class TextDrawer extends Thread {
	private static final String TAG = TextDrawer.class.getSimpleName();

	private enum DrawingThreadType {
		UiThread, Handler, Thread
	}

	/**
	 * Fixed at Handler, so events go through touchEventHandler and run() returns at once; UiThread
	 * would process inline on the caller, and Thread would queue events for this thread's own
	 * loop.
	 */
	private static final DrawingThreadType drawingThreadType = DrawingThreadType.Handler;
	
	private VelocityTracker velocityTracker;	
	private View transformableView;
	private TextDrawingCanvas drawingTargetView;
	private DrawingTextInfo drawingTextInfo;
	/**
	 * currentDrawing holds only the stroke in progress; allDrawing holds every committed stroke
	 * and receives the current bitmap in drawEnd and redo.
	 */
	private Bitmap currentDrawingBitmap;
	private Canvas currentDrawingCanvas;
	private Bitmap allDrawingBitmap;
	private Canvas allDrawingCanvas;
	private DrawingWorkStackManager drawingWorkStack;
	
	/**
	 * Start of the next character step, in bitmap coordinates. It advances only by the length of
	 * characters actually placed, so movement too short for a character carries over to the next
	 * move event.
	 */
	private PointF lastDrawingPoint = new PointF();
	private PointF lastTouchPoint = new PointF();
	
	private String drawingText = "TypeDrawing";
	/**
	 * currentTextWidth is the advance width of the character at lastTextIndex under the current
	 * paint, and is used as the step length before that character is drawn.
	 */
	private float prevTextWidth;
	private float currentTextWidth;

	/**
	 * startTextIndex is the index at the start of the stroke and is saved with the work item for
	 * undo; lastTextIndex is the next character to draw and wraps modulo the text length.
	 */
	private int startTextIndex = 0;
	private int lastTextIndex = 0;
	/**
	 * Characters drawn in the current stroke: zero makes drawEnd record nothing, and spacing is
	 * only applied once it is at least one.
	 */
	private int drawTextCount = 0;
	
	private Matrix transformMatrix = new Matrix();
	private Random random = new Random();
	
	/**
	 * Queue used only in Thread mode; every access happens while holding lockObj.
	 */
	private ArrayList<MotionEvent> motionEventArrayList = new ArrayList<MotionEvent>();
	private final Object lockObj = new Object();
	
	
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * TextDrawer; queued events are processed there in arrival order.
	 */
	private Handler touchEventHandler = new Handler() {
    	public void handleMessage(Message message) {    		
    		MotionEvent motionEvent = (MotionEvent) message.obj;
    		processTouchEvent(motionEvent);
    		
    		super.handleMessage(message);
    	}
    };
    
    private Paint textPaint;
    private DrawingBoundingRect drawingBoundingRect;
    
	public TextDrawer() {
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		// With right alignment, each glyph ends at the stepped point, so it fills the span from
		// the previous position up to that point.
		textPaint.setTextAlign(Paint.Align.RIGHT);
		
		textPaint.setAlpha(255);
		
		drawingBoundingRect = new DrawingBoundingRect();
	}

	/**
	 * Resets only the string position; neither bitmap is touched.
	 */
	public void clear() {
		startTextIndex = 0;
		lastTextIndex = 0;
	}
	
	public void setTransformableView(View targetView) {
		this.transformableView = targetView;
	}
	
	public void setDrawingTargetView(TextDrawingCanvas targetView) {
		this.drawingTargetView = targetView;
	}
	
	public void setDrawingWorkStack(DrawingWorkStackManager drawingWorkStack) {
		this.drawingWorkStack = drawingWorkStack;
	}
	
	public void setTargetViewSize(int width, int height) {
		drawingBoundingRect.setMaxSize(width, height);
	}
	
	/**
	 * The canvases draw straight into the given bitmaps, so both bitmaps must be mutable.
	 */
	public void setDrawingBitmap(Bitmap allDrawing, Bitmap currentDrawing) {
		this.allDrawingBitmap = allDrawing;
		this.allDrawingCanvas = new Canvas(allDrawing);
		this.currentDrawingBitmap = currentDrawing;
		this.currentDrawingCanvas = new Canvas(currentDrawing);
	}
	
	public void setDrawingTextInfo(DrawingTextInfo textInfo) {
		// Switching to a different string restarts it from its first character, both here and in
		// the work stack. The first call, when there is no previous info, keeps the index;
		// textInfo itself must not be null.
		if (drawingTextInfo != null && drawingTextInfo.getText() != null
				&& !drawingTextInfo.getText().contentEquals(textInfo.getText())) {
			lastTextIndex = 0;
			drawingWorkStack.resetTextIndex();
		}
		
		this.drawingTextInfo = textInfo;
		
		// Preset and wheel modes paint every character in the first color; random mode picks a
		// color per character in drawText.
		if (drawingTextInfo.getColorType() == ColorUtil.ColorType.Preset
				|| drawingTextInfo.getColorType() == ColorUtil.ColorType.Wheel) {
			HSVColor selectedColor = drawingTextInfo.getColors().get(0);
			textPaint.setColor(Color.HSVToColor(new float[] {
					selectedColor.getHue(), selectedColor.getSaturation(), selectedColor.getBrightness()	}));
		}
		
		// BySpeed starts at the minimum size; drawText then resizes from the measured speed.
		if (drawingTextInfo.getSizeType() == TextUtil.TextSizeType.Fixed) {
			textPaint.setTextSize(drawingTextInfo.getSize() * TypeDrawingApplication.getDensity());
		} else {
			textPaint.setTextSize(TextUtil.TEXT_BY_SPEED_MIN_SIZE * TypeDrawingApplication.getDensity());
		}
		
		drawingText = textInfo.getText();
	}
	
	private void remapTouchPointByTargetViewMatrix(Matrix matrix, float x, float y, float[] remapPoint) {
		matrix.mapPoints(remapPoint, new float[] { x, y });		
	}
	
	/**
	 * MotionEvent.obtain copies the event because the framework may recycle the original once
	 * dispatch returns, and the handler or worker thread reads it later.
	 */
	public void setTouchEvent(MotionEvent event) {
		switch (drawingThreadType) {
			case UiThread: {
				processTouchEvent(event);
				break;
			}
			case Handler: {
				Message message = touchEventHandler.obtainMessage(0, MotionEvent.obtain(event));
        		touchEventHandler.sendMessage(message);
				break;
			}
			case Thread: {
				synchronized (lockObj) {
					motionEventArrayList.add(MotionEvent.obtain(event));
					lockObj.notify();
				}
				break;
			}
		}
	}
	
	/**
	 * Returns events first-in first-out; callers must hold lockObj.
	 */
	private MotionEvent getEvent() {
		if (motionEventArrayList.size() > 0) {
			return motionEventArrayList.remove(0);
		} else {
			return null;
		}
	}
	
	/**
	 * A second finger commits the stroke drawn so far; up lays out the final segment before
	 * committing.
	 */
	private void processTouchEvent(MotionEvent event) {
		int action = MotionEventCompat.getActionMasked(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			drawReady(event);
			break;
		case MotionEvent.ACTION_MOVE:
			drawText(event);
			break;
		case MotionEvent.ACTION_UP:
			drawText(event);
			drawEnd();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			drawEnd();
			break;
		}
	}
	
	/**
	 * Only in Thread mode, loops forever, waiting on lockObj while the queue is empty. Each event
	 * is processed outside the lock so setTouchEvent is not blocked while drawing; an interrupt is
	 * logged and the loop goes on.
	 */
	public void run() {
		if (drawingThreadType != DrawingThreadType.Thread) {
			return;
		}
		
		while (true) {
			try {
				MotionEvent event = null;
				synchronized (lockObj) {
					if ((event = getEvent()) == null) {
						lockObj.wait();
						continue;
					}
				}
				
				processTouchEvent(event);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void drawReady(MotionEvent event) {		
		// Mono always uses the first typeface; other types pick one at random per stroke, and
		// Random type picks again for each character in drawText.
		if (drawingTextInfo.getFontType() == FontUtil.FontType.Mono) {
			textPaint.setTypeface(drawingTextInfo.getTypefaceArrayList().get(0));
		} else {
			int typefaceIndex = random.nextInt(drawingTextInfo.getTypefaceArrayList().size());
			textPaint.setTypeface(drawingTextInfo.getTypefaceArrayList().get(typefaceIndex));
		}

		Matrix targetViewMatrix = transformableView.getMatrix();
		float matrixValues[] = new float[9];
		targetViewMatrix.getValues(matrixValues);
		
		// The result is Scale(1/sx,1/sy)·Translate(-tx,-ty), so a point maps to ((x−tx)/sx,
		// (y−ty)/sy). For example, with view scale 2 and translation 100, touch x 300 becomes 100
		// in bitmap coordinates.
		transformMatrix.reset();
		transformMatrix.preScale(1 / matrixValues[Matrix.MSCALE_X], 1 / matrixValues[Matrix.MSCALE_Y]);
		transformMatrix.preTranslate(-matrixValues[Matrix.MTRANS_X], -matrixValues[Matrix.MTRANS_Y]);
		
		switch (drawingTextInfo.getSizeType()) {
		case Fixed:
			textPaint.setTextSize(drawingTextInfo.getSize() * TypeDrawingApplication.getDensity());
			break;
		case BySpeed: {
			textPaint.setTextSize(TextUtil.TEXT_BY_SPEED_MIN_SIZE * TypeDrawingApplication.getDensity());
			
			// The down event is fed in so velocity in drawText has a starting sample; drawEnd
			// recycles the tracker.
			if (velocityTracker == null) {
	            velocityTracker = VelocityTracker.obtain();
	        }
	        velocityTracker.addMovement(event);
			break;
			}
		}
		
		float eventX = event.getX();
		float eventY = event.getY();
		
		float[] remapPoint = new float[2];
		remapTouchPointByTargetViewMatrix(transformMatrix, eventX, eventY, remapPoint);
		
		lastDrawingPoint.x = remapPoint[0];
		lastDrawingPoint.y = remapPoint[1];
		
		lastTouchPoint.x = remapPoint[0];
		lastTouchPoint.y = remapPoint[1];
		
		// Measures the first character's width under this stroke's typeface and size; it is the
		// first step length.
		float[] widths = new float[1];
		textPaint.getTextWidths(drawingText, lastTextIndex, 1 + lastTextIndex, widths);
		currentTextWidth = widths[0];
		prevTextWidth = -1;
		
		currentDrawingCanvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);

		// Seeds the stroke's bounding box with a square reaching one text size past each side of
		// the raw touch point.
		drawingBoundingRect.reset();		
		drawingBoundingRect.setNewPoint(new Point((int) (eventX - textPaint.getTextSize()), (int) (eventY - textPaint.getTextSize())));
		drawingBoundingRect.setNewPoint(new Point((int) (eventX + textPaint.getTextSize()), (int) (eventY + textPaint.getTextSize())));
		drawTextCount = 0;
		
		startTextIndex = lastTextIndex;
	}
	
	/**
	 * Places as many whole characters as fit between lastDrawingPoint and the mapped touch point,
	 * each rotated to the direction of movement.
	 */
	private void drawText(MotionEvent event) {
		float eventX = event.getX();
		float eventY = event.getY();
		
		float[] remapPoint = new float[2];
		remapTouchPointByTargetViewMatrix(transformMatrix, eventX, eventY, remapPoint);
		eventX = remapPoint[0];
		eventY = remapPoint[1];
		
		// Only read in BySpeed mode, where it is replaced first.
		float textSize = 5;
		
		// Without a tracker there was no down since the last drawEnd, so nothing is drawn.
		// Velocity is in pixels per (int)(15/density) ms, for example 7 ms at density 2. Its
		// magnitude is clamped to the min and max sizes and used as a size before density scaling.
		if (drawingTextInfo.getSizeType() == TextUtil.TextSizeType.BySpeed) {
			if (velocityTracker == null) {
				return;
			}
	        velocityTracker.addMovement(event);
	        
	        velocityTracker.computeCurrentVelocity((int) (15 / TypeDrawingApplication.getDensity()));
	        
	        float velocityX = velocityTracker.getXVelocity();
	        float velocityY = velocityTracker.getYVelocity();
	        
	        textSize = (float) Math.sqrt((velocityX * velocityX) + (velocityY * velocityY));
	        if (textSize < TextUtil.TEXT_BY_SPEED_MIN_SIZE) textSize = TextUtil.TEXT_BY_SPEED_MIN_SIZE;
	        if (textSize > TextUtil.TEXT_BY_SPEED_MAX_SIZE) textSize = TextUtil.TEXT_BY_SPEED_MAX_SIZE;
		}		
		
		float dx = Math.abs(eventX - lastDrawingPoint.x);
		float dy = Math.abs(eventY - lastDrawingPoint.y);
		
		// Moves under 5 px are ignored; lastDrawingPoint stays put, so small moves add up until
		// one reaches the threshold.
		if (Math.sqrt(dx * dx + dy * dy) < 5) {
			return;
		}
		
        // Steps along the unit direction by the character width plus spacing, while
        // drawingLengthSum tracks how far the characters placed so far reach.
        float x = lastDrawingPoint.x;
        float y = lastDrawingPoint.y;
        Vector2F touchMoveVector = new Vector2F(eventX - lastDrawingPoint.x, eventY - lastDrawingPoint.y);
        Vector2F normalVector = touchMoveVector.normalize();
        Vector2F drawingLengthSum = new Vector2F(0, 0);
        
        float theta = (float) Math.atan2(touchMoveVector.y, touchMoveVector.x);
        float touchMoveLength = touchMoveVector.length();
        float space = 0;
        while (true) {
        	if (drawingTextInfo.getFontType() == FontUtil.FontType.Random) {
        		int typefaceIndex = random.nextInt(drawingTextInfo.getTypefaceArrayList().size());
        		textPaint.setTypeface(drawingTextInfo.getTypefaceArrayList().get(typefaceIndex));
        	}
        	
        	float textWidth = textPaint.getTextSize();
        	
        	// From the second character on, space = textSize × spacing / 1000; for example, size
        	// 40 and spacing 250 give 10 px. A negative value is clamped to −width/2, so width 20
        	// with −40 becomes −10 and each step is at least half a character wide.
        	if (drawTextCount >= 1) {
        		space = textWidth * drawingTextInfo.getSpacing() / 1000.0f;
        		if (space < 0) {
	        		if (!(-currentTextWidth / 2 < space)) {
	        			space = -currentTextWidth / 2;
	        		}
	        	}
        	}
        	
        	x += normalVector.x * (currentTextWidth + space);
        	y += normalVector.y * (currentTextWidth + space);
        	
        	drawingLengthSum = drawingLengthSum.add(new Vector2F(normalVector.x * (currentTextWidth + space), normalVector.y * (currentTextWidth + space)));
        	
        	// When the next character would pass the touch point, that step is taken back and
        	// lastDrawingPoint advances only by the distance covered; the remainder carries to the
        	// next event.
        	if (drawingLengthSum.length() > touchMoveLength) {
        		drawingLengthSum = drawingLengthSum.sub(new Vector2F(normalVector.x * (currentTextWidth + space), normalVector.y * (currentTextWidth + space)));
        		lastDrawingPoint.x += drawingLengthSum.x;
        		lastDrawingPoint.y += drawingLengthSum.y;
        		break;
        	}
        	
        	if (drawingTextInfo.getColorType() == ColorUtil.ColorType.Random) {
        		int colorIndex = random.nextInt(drawingTextInfo.getColors().size());
        		HSVColor selectedColor = drawingTextInfo.getColors().get(colorIndex);
        		textPaint.setColor(Color.HSVToColor(255, new float[] {
        				selectedColor.getHue(), selectedColor.getSaturation(), selectedColor.getBrightness() }));
        	}
        	
			// Rotating about (x,y) lines the baseline up with the movement. The shift of
			// (−descent−ascent)/2 centers the glyph on the stroke line: with ascent −30 and
			// descent 8 it moves down 11 px.
			currentDrawingCanvas.save();
			
        	currentDrawingCanvas.rotate((float) Math.toDegrees(theta), x, y);
        	Paint.FontMetrics metrics = textPaint.getFontMetrics();
    		currentDrawingCanvas.translate(0, (-metrics.descent - metrics.ascent) / 2.0f);
        	currentDrawingCanvas.drawText(drawingText.toCharArray(), lastTextIndex, 1, x, y, textPaint);
        	
        	currentDrawingCanvas.restore();
        	
        	// The dirty area reaches one text size around the point. postInvalidate may be called
        	// off the UI thread, and the same box grows the stroke's bounding rect.
        	int boundingLeft = (int) (x - textPaint.getTextSize());
        	int boundingTop = (int) (y - textPaint.getTextSize());
        	int boundingRight = (int) (x + textPaint.getTextSize());
        	int boundingBottom = (int) (y + textPaint.getTextSize());
        	
			drawingTargetView.postInvalidate((int) (x - textPaint.getTextSize()),
        			(int) (y - textPaint.getTextSize()),
        			(int) (x + textPaint.getTextSize()),
        			(int) (y + textPaint.getTextSize()));
			
			drawingBoundingRect.setNewPoint(new Point(boundingLeft, boundingTop));
			drawingBoundingRect.setNewPoint(new Point(boundingRight, boundingBottom));
			
        	// The speed-based size is set after drawing, so it applies to the next character and
        	// to the width measured just below.
        	if (drawingTextInfo.getSizeType() == TextUtil.TextSizeType.BySpeed) {
	        	textPaint.setTextSize(TypeDrawingApplication.getDensity() * textSize);
        	}
        	
        	float[] widths = new float[1];
        	
        	prevTextWidth = currentTextWidth;
        	
        	// Wraps to the start of the string; for example, with length 11, index 10 becomes 0.
        	// The next character's width is then measured for the following step.
        	lastTextIndex = (lastTextIndex + 1) % drawingText.length();
			textPaint.getTextWidths(drawingText, lastTextIndex, 1 + lastTextIndex, widths);
        	currentTextWidth = widths[0];
			
        	drawTextCount++;
        }
    }
	
	/**
	 * Releases the tracker, then commits the stroke only if a character was drawn. The stack's add
	 * receives allDrawingBitmap before this stroke is merged into it; the per-stroke bitmap is
	 * cleared afterwards.
	 */
	private void drawEnd() {
		if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
		
		Log.i(TAG, "drawEnd() drawTextCount : " + drawTextCount);
		
		if (drawTextCount >= 1) {
			addDrawingWork(drawingBoundingRect.getBoundingRect(), allDrawingBitmap, currentDrawingBitmap);
			System.gc();
			allDrawingCanvas.drawBitmap(currentDrawingBitmap, 0, 0, null);
			currentDrawingCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			drawingTargetView.postInvalidate();
		}
		// Reset so a later up event in the same gesture does not record this stroke again.
		drawTextCount = 0;
		
	}
	
	/**
	 * Passes startTextIndex so undo can rewind the string to where this stroke began.
	 */
	private synchronized void addDrawingWork(Rect boundingRect, Bitmap allDrawingBitmap, Bitmap currentDrawingBitmap) {
		Log.i(TAG, "addDrawingWork");
		Log.i(TAG, "Bounding rect left : " + boundingRect.left + " top : " + boundingRect.top + " width : " + boundingRect.width() + " height : " + boundingRect.height());		
		drawingWorkStack.add(boundingRect, allDrawingBitmap, currentDrawingBitmap, startTextIndex);
	}
	
	/**
	 * Erases the work item's bounding rect in the committed bitmap with a CLEAR paint, then has
	 * the item draw into that bitmap with true. Nothing is restored when the stack has no undo
	 * work.
	 */
	public void undo() {
		currentDrawingCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		DrawingWorkStackItem manipulateWork = drawingWorkStack.getUndoWork();
		if (manipulateWork == null) {
			return;
		}
		
		Paint clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		Rect bounds = manipulateWork.getBoundingRect();
		Log.i(TAG, "bound rect left : " + bounds.left + " top : " + bounds.top + " width : " + bounds.width() + " height : " + bounds.height());
		allDrawingCanvas.drawRect(bounds, clearPaint);
		manipulateWork.drawBitmapDirect(allDrawingBitmap, true);
		drawingTargetView.postInvalidate();
		
		// Restores the text index stored with the work item, so the next stroke uses the same
		// characters again. The index after the stroke is kept for its redo.
		manipulateWork.setEndTextIndex(lastTextIndex);
		lastTextIndex = manipulateWork.getTextIndex();
	}
	
	/**
	 * The item draws into the emptied per-stroke bitmap, which is merged over the committed bitmap
	 * and then cleared again.
	 */
	public void redo() {
		currentDrawingCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		DrawingWorkStackItem manipulateWork = drawingWorkStack.getRedoWork();
		
		if (manipulateWork == null) {
			return;
		}
		
		manipulateWork.drawBitmapDirect(currentDrawingBitmap, false);
		allDrawingCanvas.drawBitmap(currentDrawingBitmap, 0, 0, null);
		
		currentDrawingCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		drawingTargetView.postInvalidate();
		System.gc();
		
		// The next stroke continues after the redone stroke's characters.
		lastTextIndex = manipulateWork.getEndTextIndex();
	}
	
	/**
	 * Characters in the stroke in progress; zero between strokes.
	 */
	public int getDrawTextCount() {
		return drawTextCount;
	}
}
