/*
 * Turns touch events into a drawing state and a transform state, and applies one-finger pans and
 * two-finger pinch zooms directly to targetView. The caller feeds each MotionEvent to
 * processTouchEvent and reads the returned TouchProcessResult. A first finger starts a drawing or
 * a pan depending on drawingMode. A second finger records a pinch baseline and switches to Scale;
 * lifting one of the two switches to Translation, and the final up resets the transform. While
 * scaling, scaleIndicatorView shows the zoom percent and fades out when the gesture ends.
 */
package net.welvenex.typedrawing.utils;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import lombok.Data;

import net.welvenex.typedrawing.R;

/**
 * Lombok generates getters for every instance field and setters for the non-final ones; targetView
 * must be set before a second finger goes down or a pan or pinch moves, because those paths use it
 * without a null check.
 */
@Data
@SuppressWarnings("all")
public class TouchEventManager implements Animation.AnimationListener {
	private static final String TAG = TouchEventManager.class.getSimpleName();

	/**
	 * The same object is mutated and returned by every processTouchEvent call, so a caller that
	 * keeps the reference sees it change on later events.
	 */
	private TouchProcessResult touchProcessResult = new TouchProcessResult();

	/**
	 * Id of the pointer that lastTouchPoint follows; reset to INVALID_POINTER_ID on up and cancel.
	 */
	private int activePointerId = INVALID_POINTER_ID;
	/**
	 * Base for movement deltas; it only advances once a move passes MIN_DISTANCE, so small moves
	 * add up until they cross the threshold.
	 */
	private PointF lastTouchPoint = new PointF();
	private PointF lastPointerTouchPoint = new PointF();
	/**
	 * Scale of targetView when the pinch began; each pinch step multiplies it by
	 * currentScaleFactor to get the applied scale.
	 */
	private float lastScaleFactor = 1.0f;
	private float currentScaleFactor = 1.0f;
	private float startPinchDistance;
	private float currentPinchDistance;

	private View targetView;
	private TextView scaleIndicatorView;
	private Animation fadeOutAnimation;
	private Animation fadeInAnimation;

	private Vector2F centerVector = new Vector2F();
	private Vector2F touchVector;

	/**
	 * Translation of targetView at pinch start, then shifted by the average finger movement on
	 * each scale step.
	 */
	private PointF lastTranslation = new PointF();

	/**
	 * When true, a single finger draws (transform None); when false, it pans the view
	 * (Translation).
	 */
	private boolean drawingMode = true;

	private static final int INVALID_POINTER_ID = -1;

	/**
	 * Compared against squared distances, so movement must exceed 10 px.
	 */
	private static final float MIN_DISTANCE = 100f;



    public enum DrawingState {
        None,
        Start,
        Drawing,
        End,
    }

    public enum TransformState {
        None,
        Scale,
        Translation,
    }

    public static class TouchProcessResult {
        public DrawingState drawingState = DrawingState.None;
        public TransformState transformState = TransformState.None;
    }

    /**
     * Both fades report to this listener so onAnimationEnd can hide the indicator after the
     * fade-out; fillAfter keeps the fade-in's end state once it finishes.
     */
    public TouchEventManager(Context context) {
    	fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out_alpha);
    	fadeOutAnimation.setAnimationListener(this);
    	fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_alpha);
    	fadeInAnimation.setAnimationListener(this);
    	fadeInAnimation.setFillAfter(true);
    }

    public TouchProcessResult processTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
        float x;
        float y;
        float x2;
        float y2;
        float deltaX;
        float deltaY;
        float deltaX2;
        float deltaY2;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);

                if (pointerIndex < 2) {
                    x = MotionEventCompat.getX(ev, pointerIndex);
                    y = MotionEventCompat.getY(ev, pointerIndex);

                    lastTouchPoint.x = x;
                    lastTouchPoint.y = y;
                    
                    // The active pointer is the one at index 0.
                    activePointerId = MotionEventCompat.getPointerId(ev, 0);

                    touchProcessResult.drawingState = DrawingState.Start;
                    
                	if (drawingMode) {
                		touchProcessResult.transformState = TransformState.None;
                	} else {
                		touchProcessResult.transformState = TransformState.Translation;
                	}
                	
                    return this.touchProcessResult;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                float scaleFactor;
                if (pointerIndex < 2) {
                    // An End left by an earlier up or second-finger press is cleared to None on
                    // the next move.
                    if (this.touchProcessResult.drawingState == DrawingState.End) {
                        this.touchProcessResult.drawingState = DrawingState.None;
                    }

                	if (this.touchProcessResult.transformState == TransformState.Scale) {
                		x = MotionEventCompat.getX(ev, 0);
                		y = MotionEventCompat.getY(ev, 0);
                		x2 = MotionEventCompat.getX(ev, 1);
                		y2 = MotionEventCompat.getY(ev, 1);
                		// Deltas are measured from the positions applied in the last accepted
                		// step, not from the previous event.
                		deltaX = x - lastTouchPoint.x;
                		deltaY = y - lastTouchPoint.y;
                		deltaX2 = x2 - lastPointerTouchPoint.x;
                		deltaY2 = y2 - lastPointerTouchPoint.y;

                		// As for a pan, one finger must move more than 10 px (squared distance over
                		// 100) before a scale step.
                		if (deltaX * deltaX + deltaY * deltaY > MIN_DISTANCE ||
                			deltaX2 * deltaX2 + deltaY2 * deltaY2 > MIN_DISTANCE) {

	                		currentPinchDistance = (float) Math.sqrt((x2 - x) * (x2 - x) + (y2 - y) * (y2 - y));

	                        // Update the states.
	                		lastTouchPoint.x = x;
	                		lastTouchPoint.y = y;
	                		lastPointerTouchPoint.x = x2;
	                		lastPointerTouchPoint.y = y2;

	                		// Example: start distance 200 and current 300 give 1.5; with
	                		// lastScaleFactor 8 the product is 12, above 10, so the ratio becomes
	                		// 10/8 = 1.25 and the view scale is 10. The lower clamp works the same
	                		// way at 0.5.
	                		currentScaleFactor = currentPinchDistance / startPinchDistance;
	                		if (lastScaleFactor * currentScaleFactor < 0.5f) {
	                			currentScaleFactor = 0.5f / lastScaleFactor;
	                		}
	                		if (lastScaleFactor * currentScaleFactor > 10) {
	                			currentScaleFactor = 10 / lastScaleFactor;
	                		}

	                        scaleFactor = lastScaleFactor * currentScaleFactor;

	                		targetView.setScaleX(scaleFactor);
	                		targetView.setScaleY(scaleFactor);
	                		
	                		// Set new position.
	        				Vector2F scaledTouchVector = touchVector.scale(currentScaleFactor);
	        				Vector2F offset = scaledTouchVector.sub(touchVector);
	        				
	        				// The offset is touchVector times (ratio − 1): with touchVector (100,
	        				// 50) and ratio 1.5, it is (50, 25), giving translation x =
	        				// lastTranslation.x − 50 and y = lastTranslation.y + 25.
	        				targetView.setTranslationX(lastTranslation.x - offset.x);
	        				targetView.setTranslationY(lastTranslation.y + offset.y);
	        				
	        				// Adds the mean of both fingers' deltas, so a two-finger drag also
	        				// pans; it takes effect in the next step's translation.
	        				lastTranslation.x += (deltaX + deltaX2) / 2f;
	        				lastTranslation.y += (deltaY + deltaY2) / 2f;
	        				
	        				if (scaleIndicatorView != null) {
		        				// Rounds down to a multiple of 10: a scale of 1.37 gives 137, then
		        				// 13, then "130 %".
		        				scaleIndicatorView.setText(String.valueOf(((int) (lastScaleFactor * currentScaleFactor * 100) / 10) * 10) + " %");
	        				}
                		}
                	} else if (this.touchProcessResult.transformState == TransformState.Translation) {
                		// Reads the pointer at the event's action index.
                		x = MotionEventCompat.getX(ev, pointerIndex);
                		y = MotionEventCompat.getY(ev, pointerIndex);

                		deltaX = x - lastTouchPoint.x;
                		deltaY = y - lastTouchPoint.y;

                		if (deltaX * deltaX + deltaY * deltaY > MIN_DISTANCE) {
	                		targetView.setTranslationX(targetView.getTranslationX() + deltaX);
	                		targetView.setTranslationY(targetView.getTranslationY() + deltaY);
	
	                		lastTouchPoint.x = x;
	                		lastTouchPoint.y = y;
                		}
                	} else {
                        // With no transform active, a move continues the drawing.
                        this.touchProcessResult.drawingState = DrawingState.Drawing;
                	}
                	
                	return this.touchProcessResult;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            	activePointerId = INVALID_POINTER_ID;

            	// The indicator fades out after any transform, including a plain pan; a drawing is
            	// reported as End only when no transform was active.
            	if (touchProcessResult.transformState != TransformState.None) {
            		if (scaleIndicatorView != null) {
	            		scaleIndicatorView.startAnimation(fadeOutAnimation);
            		}

            		touchProcessResult.transformState = TransformState.None;
            	} else {
            		touchProcessResult.drawingState = DrawingState.End;
            	}
                
            	return touchProcessResult;

            // A second finger captures the pinch baseline: both finger positions, their distance,
            // the current scale and translation, and the vector from the view center to the pinch
            // midpoint.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);

                if (pointerIndex < 2) {
                	// Indicate transform state is Scale.
                	x = MotionEventCompat.getX(ev, 0);
                	y = MotionEventCompat.getY(ev, 0);
                	x2 = MotionEventCompat.getX(ev, 1);
                	y2 = MotionEventCompat.getY(ev, 1);

                	lastTouchPoint.x = x;
            		lastTouchPoint.y = y;
            		lastPointerTouchPoint.x = x2;
            		lastPointerTouchPoint.y = y2;

                	activePointerId = MotionEventCompat.getPointerId(ev, 0);

                	deltaX = x - x2;
                	deltaY = y - y2;

                	startPinchDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                	currentPinchDistance = startPinchDistance;

                	// Reading the view's current scale makes each new pinch continue from the
                	// existing zoom.
                	lastScaleFactor = targetView.getScaleX();

                	// Animate scale indicator view.
                	if (scaleIndicatorView != null && touchProcessResult.transformState == TransformState.None) {
                		scaleIndicatorView.clearAnimation();
                		scaleIndicatorView.startAnimation(fadeInAnimation);
        				scaleIndicatorView.setText(String.valueOf(((int) (lastScaleFactor * 100) / 10) * 10) + " %");
        				scaleIndicatorView.setVisibility(View.VISIBLE);
                	}

                	// getWidth() / 2 is integer division, so an odd width rounds down before the
                	// translation is added.
                	centerVector.x = targetView.getWidth() / 2 + targetView.getTranslationX();
                	centerVector.y = targetView.getHeight() / 2 + targetView.getTranslationY();
                	touchVector = VectorUtil.getVectorFromTouchPoint(centerVector, (x + x2) / 2.0f, (y + y2) / 2.0f);

                	lastTranslation.x = targetView.getTranslationX();
                	lastTranslation.y = targetView.getTranslationY();

                	// Marks any drawing in progress as ended as the pinch begins.
                	touchProcessResult.drawingState = DrawingState.End;
                	touchProcessResult.transformState = TransformState.Scale;
                    
            		return this.touchProcessResult;
                }
                break;
            }

            // When one of the two fingers lifts, lastTouchPoint moves to the finger still down so
            // the next pan delta starts from it rather than jumping.
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                
                if (pointerIndex < 2) {
					if (pointerId == activePointerId) {
						// This was our active pointer going up. Choose a new
						// active pointer and adjust accordingly.
						final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
						lastTouchPoint.x = MotionEventCompat.getX(ev, newPointerIndex);
						lastTouchPoint.y = MotionEventCompat.getY(ev, newPointerIndex);
						activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
						
Log.i(TAG, "ACTION_POINTER_UP !!!!! pointerIndex : " + pointerIndex + " lastTouchX : " + lastTouchPoint.x + " y : " + lastTouchPoint.y + " activePointerId : " + activePointerId);
					} else {
						lastTouchPoint.x = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
						lastTouchPoint.y = MotionEventCompat.getY(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
						activePointerId = MotionEventCompat.getPointerId(ev, 0);

Log.i(TAG, "ACTION_POINTER_UP @@@@@ pointerIndex : " + pointerIndex + " lastTouchX : " + lastTouchPoint.x + " lastTouchY : " + lastTouchPoint.y + " activePointerId : " + activePointerId);
					}

					// After a finger lifts, the remaining finger pans even in drawing mode, until
					// the final up.
					touchProcessResult.transformState = TransformState.Translation;
                }
            	break;
            }

            // Cancel only clears the pointer id; both states stay as they were.
            case MotionEvent.ACTION_CANCEL: {
            	activePointerId = INVALID_POINTER_ID;
                break;
            }
        }

        return this.touchProcessResult;
    }

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the fade-out hides the indicator; the fade-in leaves it visible.
		if (animation == fadeOutAnimation) {
			scaleIndicatorView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Shows the given percent and starts the fade-out at once, so the text flashes and
	 * onAnimationEnd then hides it; clearAnimation first stops a running fade.
	 */
	public void animateScaleIndicator(int scalePercentage) {
    	if (scaleIndicatorView != null) {
    		scaleIndicatorView.clearAnimation();
    		scaleIndicatorView.setText(String.valueOf(scalePercentage) + " %");
			scaleIndicatorView.setVisibility(View.VISIBLE);
    		scaleIndicatorView.startAnimation(fadeOutAnimation);
    	}
	}

}
