/*
 * Animates a View's scale and translation toward target values in equal fixed-size steps driven by
 * Handler messages, then reports completion through TransformAnimationEndListener. Callers call
 * setTargetView, then setTime, then setFromToVector, and finally startAnimation. setFromToVector
 * divides by the step count from setTime and, outside identity mode, reads the view's size. Each
 * tick adds one step, checks whether the accumulated steps cover the full from-to distance, and
 * either snaps to the exact targets or posts the next tick after timeInterval milliseconds.
 */
package net.welvenex.typedrawing.drawing;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import net.welvenex.typedrawing.utils.Vector2F;
import net.welvenex.typedrawing.utils.VectorUtil;

public class DoubleTapAnimHandler {

    private View targetView;

    private int duration;
    private int timeInterval;
    private float stepCount;

    private Vector2F fromScale;
    private Vector2F fromTranslation;
    private Vector2F toScale;
    private Vector2F toTranslation;

    private Vector2F scaleVector;
    private Vector2F translationVector;
    private Vector2F scaleStep;
    private Vector2F translationStep;
    private Vector2F scaleSum = null;
    private Vector2F translationSum = null;

    private boolean toIdentityTransform;
    private Vector2F centerVector;
    private Vector2F touchVector;

    private TransformAnimationEndListener animationEndListener;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * object, so every tick and every View update it makes run on that thread.
     */
    private TransformAnimationHandler transformAnimationHandler = new TransformAnimationHandler();

    private class TransformAnimationHandler extends Handler {
        public static final int MSG_ANIM = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_ANIM:
                    // Identity mode steps scale and translation separately by adding the steps to
                    // whatever the view currently shows, so the view should sit at fromScale and
                    // fromTranslation when startAnimation is called.
                    if(toIdentityTransform){
                        targetView.setScaleX(targetView.getScaleX()+scaleStep.x);
                        targetView.setScaleY(targetView.getScaleY()+scaleStep.y);
                        targetView.setTranslationX(targetView.getTranslationX()+translationStep.x);
                        targetView.setTranslationY(targetView.getTranslationY()+translationStep.y);

                        scaleSum = scaleSum.add(scaleStep);
                        translationSum = translationSum.add(translationStep);
                        // Completion needs both accumulated lengths to reach their totals. The
                        // final assignment replaces the last step, so float rounding cannot leave
                        // the view slightly off target.
                        if(scaleSum.length() >= scaleVector.length() && translationSum.length() >= translationVector.length()){
                            targetView.setScaleX(toScale.x);
                            targetView.setScaleY(toScale.y);
                            targetView.setTranslationX(toTranslation.x);
                            targetView.setTranslationY(toTranslation.y);
                            if(animationEndListener != null)
                                animationEndListener.onTransformAnimationEnd();
                        }else{
                            sendEmptyMessageDelayed(MSG_ANIM, timeInterval);
                        }
                    }else{
                        // Here only scale is stepped. Translation is recomputed each tick from
                        // touchVector multiplied by the current scaleX, and translationStep only
                        // feeds the completion test.
                        targetView.setScaleX(targetView.getScaleX()+scaleStep.x);
                        targetView.setScaleY(targetView.getScaleY()+scaleStep.y);
                        Vector2F translation = touchVector.scale(targetView.getScaleX());
                        Vector2F offset = translation.sub(touchVector);
                        targetView.setTranslationX(-offset.x);
                        targetView.setTranslationY(offset.y);
                        scaleSum = scaleSum.add(scaleStep);
                        translationSum = translationSum.add(translationStep);
                        if(scaleSum.length() >= scaleVector.length() && translationSum.length() >= translationVector.length()) {
                            targetView.setScaleX(toScale.x);
                            targetView.setScaleY(toScale.y);
                            translation = touchVector.scale(targetView.getScaleX());
                            offset = translation.sub(touchVector);
                            targetView.setTranslationX(-offset.x);
                            targetView.setTranslationY(offset.y);

                            if(animationEndListener != null)
                                animationEndListener.onTransformAnimationEnd();

                        }else {
                            sendEmptyMessageDelayed(MSG_ANIM, timeInterval);
                        }
                    }

                    break;

            }
        }
    }

    public DoubleTapAnimHandler(){
        centerVector = new Vector2F();
    }

    public void setTransformAnimationEndListener(TransformAnimationEndListener listener){
        animationEndListener = listener;
    }

    public void setTargetView(View view){
        targetView = view;
    }

    public void setTime(int duration, int timeInterval){
        this.duration = duration;
        this.timeInterval = timeInterval;
        // Float division keeps fractional counts; for example, setTime(300, 20) gives 15.0 ticks.
        // timeInterval must be non-zero, or stepCount becomes infinite or NaN.
        this.stepCount = (float)duration / timeInterval;
    }

    public void setFromToVector(boolean toIdentityTransform, Vector2F fromScale, Vector2F toScale, Vector2F fromTranslation, Vector2F toTranslation){
        this.toIdentityTransform = toIdentityTransform;

        scaleVector = toScale.sub(fromScale);
        translationVector = toTranslation.sub(fromTranslation);

        this.fromScale = fromScale;
        this.fromTranslation = fromTranslation;

        this.toScale = toScale;
        this.toTranslation = toTranslation;

        // set current touch vector
        if(!toIdentityTransform){
            // In this mode toTranslation is passed as a touch point, measured against the view's
            // centre (integer-halved width and height), instead of being used as a translation
            // target.
            centerVector.x = targetView.getWidth() / 2;
            centerVector.y = targetView.getHeight() / 2;
            touchVector = VectorUtil.getVectorFromTouchPoint(centerVector, toTranslation.x, toTranslation.y);
        }

        calcStepVectorByDuration();
    }

    public Vector2F getFromScale(){
        return new Vector2F(fromScale);
    }

    public Vector2F getToScale(){
        return new Vector2F(toScale);
    }

    public Vector2F getFromTranslation(){
        return new Vector2F(fromTranslation);
    }

    public Vector2F getToTranslation(){
        return new Vector2F(toTranslation);
    }

    public void startAnimation(){
        // Zeroing the sums and removing any pending tick lets a restart begin one fresh chain
        // instead of running alongside an old one.
        scaleSum = new Vector2F();
        translationSum = new Vector2F();
        transformAnimationHandler.removeMessages(TransformAnimationHandler.MSG_ANIM);
        transformAnimationHandler.sendEmptyMessage(TransformAnimationHandler.MSG_ANIM);
    }

    /**
     * Each step is the unit direction scaled by total length divided by stepCount. For example,
     * scale from (1,1) to (2,2) with stepCount 15 gives scaleVector (1,1) of length about 1.414
     * and scaleStep about (0.0667, 0.0667), which reaches the target after about 15 ticks.
     */
    private void calcStepVectorByDuration() {

        float dstScaleVectorLen = scaleVector.length();
        float dstTranslationVectorLen = translationVector.length();

        scaleStep = scaleVector.normalize();
        scaleStep = scaleStep.scale(dstScaleVectorLen/stepCount);

        translationStep = translationVector.normalize();
        translationStep = translationStep.scale(dstTranslationVectorLen/stepCount);
    }

    public interface TransformAnimationEndListener{
        public void onTransformAnimationEnd();
    }
}
