/*
 * Runs the drawing screen: a background color view, a photo and a text-drawing canvas sit inside
 * one container that is scaled and panned, with top and bottom control bars on top. Each touch is
 * first sorted by TouchEventManager; drawing phases go to the TextDrawer and the canvas, and pan
 * or zoom reveals the fit-to-screen button. The wanted state of each control is stored in
 * viewStateMap by setViewState and applied by changeViewState, so controls hidden by a single tap
 * can be restored when the bars come back. Saving resets the zoom and then writes the drawing
 * layer, a merged snapshot and two resized copies, with fileSaveState linking the file-writer
 * callbacks. onFinishInflate must load the work item before saving or photo opacity changes.
 */
package net.welvenex.typedrawing.drawing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.TypeDrawingApplication;
import net.welvenex.typedrawing.bitmaputil.BitmapUtil;
import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.db.DrawingWorkItem;
import net.welvenex.typedrawing.db.PreferenceManager;
import net.welvenex.typedrawing.popup.dialog.CircleProgressBar;
import net.welvenex.typedrawing.popup.dialog.MoreSettingsPopup;
import net.welvenex.typedrawing.popup.dialog.SettingsPopup;
import net.welvenex.typedrawing.settings.color.HSVColor;
import net.welvenex.typedrawing.settings.color.ReadOnlyHSVColor;
import net.welvenex.typedrawing.utils.AsyncBitmapFileWriter;
import net.welvenex.typedrawing.utils.BmpWriteState;
import net.welvenex.typedrawing.utils.SettingsUtil;
import net.welvenex.typedrawing.utils.TouchEventManager;
import net.welvenex.typedrawing.utils.Vector2F;
import net.welvenex.typedrawing.utils.color.ColorUtil;
import net.welvenex.typedrawing.utils.color.RandomColor;
import net.welvenex.typedrawing.utils.color.RandomColorPackageManager;
import net.welvenex.typedrawing.utils.font.Font;
import net.welvenex.typedrawing.utils.font.FontPackage;
import net.welvenex.typedrawing.utils.font.FontPackageManager;
import net.welvenex.typedrawing.utils.font.FontUtil;
import net.welvenex.typedrawing.utils.text.DrawingTextInfo;
import net.welvenex.typedrawing.utils.text.TextUtil;
import net.welvenex.typedrawing.view.ColorImageButton;
import net.welvenex.typedrawing.view.SlideBar;

/**
 * Implements the work-stack, click, slide-bar, file-writer and transform-animation callbacks, so
 * it registers itself as the listener for each of those parts.
 */
public class CanvasMainContainer extends RelativeLayout
        implements DrawingWorkStackManager.UndoRedoResultCallback, View.OnClickListener,
        SlideBar.OnSlideBarChangeListener, AsyncBitmapFileWriter.FileSaveCompleteListener,
        DoubleTapAnimHandler.TransformAnimationEndListener{
    private static final String TAG = CanvasMainContainer.class.getSimpleName();

    public static final int SELECT_PICTURE = 1;

    /**
     * The view whose scale and translation TouchEventManager and DoubleTapAnimHandler change. The
     * save step also draws it, with all its layers, into the merged snapshot.
     */
    private RelativeLayout transformableViewContainer;
    private TextDrawingCanvas textDrawingCanvas;
    private ImageView photoView;
    private View backgroundColorView;
    private View topControlContainer;
    private View bottomControlContainer;
    private View undo;
    private View redo;
    private View fitToScreen;
    private SlideBar opacityControl;
    private ColorImageButton colorButton;

    /**
     * Gets the work stack and the canvas bitmaps. It receives the touches for drawing and carries
     * out undo, redo and clear.
     */
    private TextDrawer textDrawer;
    private TouchEventManager touchEventManager;
    private DrawingWorkStackManager drawingWorkStack;
    private SettingsPopup settingsPopup;
    private MoreSettingsPopup moreSettingsPopup;
    private DoubleTapAnimHandler doubleTapAnimHandler;
    /**
     * Left null in layout-editor mode, because the constructor creates it only outside edit mode.
     */
    private CircleProgressBar progressBarDlg;
    /**
     * The work loaded from DBManager in resetCurrentWorkProperty. Its id builds every file path
     * used here, so it must be set before saving or changing the photo.
     */
    private DrawingWorkItem drawingWorkItem;
    private OnSaveCompleteListener onSaveCompleteListener;

    /**
     * Chooses what the next double tap does. When true, it zooms in from the handler's stored
     * vectors. When false, it animates the current transform back to identity. Any pan or zoom
     * that leaves identity sets it to false.
     */
    private boolean transformBackByDoubleTap = true;
    /**
     * Tells onFileSaveCompleted which save step just finished. saveWork sets it back to
     * OriginalImage, and the first completion moves it to MergedImage.
     */
    private BmpWriteState.State fileSaveState = BmpWriteState.State.OriginalImage;

    private Animation bottomTransitionEnterAnim;
    private Animation bottomTransitionOutAnim;
    private Animation upTransitionEnterAnim;
    private Animation upTransitionOutAnim;
    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;

    private GestureDetector gestureDetector;

    /**
     * Gets events only while textDrawer.getDrawTextCount() is 0 (see onTouchEvent). A single tap
     * toggles both control bars and a double tap toggles the zoom.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // The out animation has fillAfter set, so it stays attached to the bar after
                    // it ends. Finding it means the bar is hidden or hiding, so the bar slides
                    // back in and its leaf controls are enabled again. Otherwise the bar slides
                    // out, and transitionAnimationListener disables it when the slide ends.
                    if(upTransitionOutAnim == topControlContainer.getAnimation()) {
                        topControlContainer.clearAnimation();
                        topControlContainer.startAnimation(upTransitionEnterAnim);
                        topControlContainer.setVisibility(View.VISIBLE);
                        setChildrenViewState(topControlContainer, true);
                    } else {
                        topControlContainer.clearAnimation();
                        topControlContainer.startAnimation(upTransitionOutAnim);
                    }

                    if(bottomTransitionOutAnim == bottomControlContainer.getAnimation()) {
                        bottomControlContainer.clearAnimation();
                        bottomControlContainer.startAnimation(bottomTransitionEnterAnim);
                        bottomControlContainer.setVisibility(View.VISIBLE);
                        setChildrenViewState(bottomControlContainer, true);
                        // Reapplies the recorded state of each tracked control after
                        // enabling every child. Controls that were disabled or hidden stay that
                        // way after the bar returns.
                        recoverViewState();

                        viewInvisibleBySingleTap = false;
                    } else {
                        bottomControlContainer.clearAnimation();
                        bottomControlContainer.startAnimation(bottomTransitionOutAnim);

                        // While this flag is true, changeViewState only records states and does
                        // not touch the views. Only the bottom bar's toggle sets or clears it.
                        viewInvisibleBySingleTap = true;
                    }

                    return super.onSingleTapConfirmed(e);
                }

                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    if(transformBackByDoubleTap) {
                        // Uses the coordinates of the pointer that caused the action as the target
                        // translation for the zoom-in.
                        int pointerIndex = MotionEventCompat.getActionIndex(event);
                        float x = MotionEventCompat.getX(event, pointerIndex);
                        float y = MotionEventCompat.getY(event, pointerIndex);

                        doubleTapAnimHandler.setTransformAnimationEndListener(null);
                        doubleTapAnimHandler.setTime(150, 20);

                        // Swaps the handler's stored from and to values, so the zoom-in targets
                        // the scale that the last reset started from. With the values seeded in
                        // init (2,2 → 1,1), the first double tap animates scale from 1 to 2 toward
                        // the tap point.
                        Vector2F fromScale = doubleTapAnimHandler.getToScale();
                        Vector2F toScale = doubleTapAnimHandler.getFromScale();
                        Vector2F fromTranslation = doubleTapAnimHandler.getToTranslation();
                        doubleTapAnimHandler.setFromToVector(false, fromScale, toScale,
                                fromTranslation, new Vector2F(x, y));

                        doubleTapAnimHandler.startAnimation();

                        transformBackByDoubleTap = false;

                        float scaleValue = toScale.x;
                        // Shows the target scale as a percentage, cut down to a multiple of ten: a
                        // scale of 2.0 gives 200 and 1.55 gives 150.
                        touchEventManager.animateScaleIndicator((int)(scaleValue * 100) / 10 * 10);
                    } else {
                        // Captures the live transform so the reset animates from exactly where the
                        // user left it to scale 1 and translation 0. These values become the
                        // from-vectors that the next zoom-in swaps back.
                        float xScale = transformableViewContainer.getScaleX();
                        float yScale = transformableViewContainer.getScaleY();
                        float xTranslation = transformableViewContainer.getTranslationX();
                        float yTranslation = transformableViewContainer.getTranslationY();

                        transformBackByDoubleTap = true;

                        doubleTapAnimHandler.setTransformAnimationEndListener(null);
                        doubleTapAnimHandler.setTime(150, 20);

                        doubleTapAnimHandler.setFromToVector(true,new Vector2F(xScale, yScale),
                                new Vector2F(1.0f, 1.0f),
                                new Vector2F(xTranslation, yTranslation),
                                new Vector2F(0.0f,0.0f));

                        doubleTapAnimHandler.startAnimation();

                        touchEventManager.animateScaleIndicator(100);

                        // Records the fit button as hidden and disabled, with no animation,
                        // because the view is going back to identity.
                        setViewState(fitToScreen, false, View.INVISIBLE, false, null);
                        changeViewState(fitToScreen);
                    }

                    return true;
                }
            };

    /**
     * Handles both fade animations but acts only when the fade-out ends. fillAfter keeps the faded
     * frame after the end, so the animation is cleared and the button is made invisible and
     * recorded that way. Otherwise it would stay clickable while transparent.
     */
    private Animation.AnimationListener alphaAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if(animation == fadeOutAnimation) {
                fitToScreen.clearAnimation();
                fitToScreen.setVisibility(View.INVISIBLE);
                setViewState(fitToScreen, false, View.INVISIBLE, false, null);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Attached only to the two slide-out animations. When one finishes, the bar and every leaf
     * control inside it become invisible and disabled, so hidden controls cannot take clicks.
     */
    private Animation.AnimationListener transitionAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if(animation == upTransitionOutAnim) {
                topControlContainer.setVisibility(View.INVISIBLE);
                setChildrenViewState(topControlContainer, false);
            }

            if(animation == bottomTransitionOutAnim) {
                bottomControlContainer.setVisibility(View.INVISIBLE);
                setChildrenViewState(bottomControlContainer, false);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Holds the last wanted enabled, visibility and clickable state, plus an optional animation,
     * for each tracked control. Only fitToScreen, undo, redo and opacityControl are ever passed to
     * setViewState. A later call replaces the earlier entry for that view.
     */
    private HashMap<View, ViewState> viewStateMap = new HashMap<View, ViewState>();

    /**
     * True while the bottom bar has been hidden by a single tap. It delays applying control states
     * until recoverViewState runs.
     */
    private boolean viewInvisibleBySingleTap = false;

    /**
     * Loads every animation and creates the helper objects. The view hierarchy is not ready yet,
     * so finding the views waits for onFinishInflate.
     */
    public CanvasMainContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        bottomTransitionEnterAnim = AnimationUtils.loadAnimation(context,
                R.anim.bottom_transition_enter);

        bottomTransitionOutAnim = AnimationUtils.loadAnimation(context,
                R.anim.bottom_transition_out);

        upTransitionEnterAnim = AnimationUtils.loadAnimation(context,
                R.anim.up_transition_enter);

        upTransitionOutAnim = AnimationUtils.loadAnimation(context,
                R.anim.up_transition_out);

        // fillAfter keeps each slide's end position, so a hidden bar stays off-screen and the
        // check for the attached animation in onSingleTapConfirmed works.
        bottomTransitionEnterAnim.setFillAfter(true);
        bottomTransitionOutAnim.setFillAfter(true);
        bottomTransitionOutAnim.setAnimationListener(transitionAnimationListener);

        upTransitionEnterAnim.setFillAfter(true);
        upTransitionOutAnim.setFillAfter(true);
        upTransitionOutAnim.setAnimationListener(transitionAnimationListener);

        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out_alpha);
        fadeOutAnimation.setAnimationListener(alphaAnimationListener);
        fadeOutAnimation.setFillAfter(true);

        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_alpha);
        fadeInAnimation.setAnimationListener(alphaAnimationListener);
        fadeInAnimation.setFillAfter(true);

        gestureDetector = new GestureDetector(context, gestureListener);
        touchEventManager = new TouchEventManager(context);
        // The work stack reports undo and redo availability back through onUndoRedoResult.
        // TextDrawer receives the same stack so its drawing work is recorded in it.
        drawingWorkStack = new DrawingWorkStackManager();
        drawingWorkStack.setUndoRedoResultCallback(this);
        textDrawer = new TextDrawer();
        textDrawer.setDrawingWorkStack(drawingWorkStack);
        doubleTapAnimHandler = new DoubleTapAnimHandler();

        // In the layout editor, the drawer is not started and no dialog is created, so saving
        // cannot be used there.
        if(!isInEditMode()) {
            textDrawer.start();
            progressBarDlg = new CircleProgressBar(context);
        }
    }

    /**
     * Must be set before the text, font, size or color buttons are pressed, because showSettings
     * calls it directly.
     */
    public void setSettingsPopup(SettingsPopup settingsPopup) {
        this.settingsPopup = settingsPopup;
    }

    /**
     * Must be set before the More button is pressed, because showSettings calls it directly.
     */
    public void setMoreSettingsPopup(MoreSettingsPopup moreSettingsPopup) {
        this.moreSettingsPopup = moreSettingsPopup;
    }

    /**
     * init must run after inflation so that findViewById can find the children. The work item and
     * text settings are then loaded from storage, except in the layout editor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        init();

        if(!isInEditMode()) {
            resetCurrentWorkProperty();
            resetTextDrawingProperty();
        }
    }

    /**
     * Finds the controls, makes this view their click listener and records their first states.
     * Undo starts visible but disabled, redo and the fit button start hidden, and the opacity
     * slider stays hidden until a photo is found.
     */
    private void init() {
        backgroundColorView = findViewById(R.id.bg_color_view);
        photoView = (ImageView)findViewById(R.id.photo_view);

        textDrawingCanvas =(TextDrawingCanvas) findViewById(R.id.type_drawing_view);
        colorButton = (ColorImageButton)findViewById(R.id.color);

        transformableViewContainer = (RelativeLayout)findViewById(R.id.transformable_view_container);

        topControlContainer = findViewById(R.id.top_control_container);
        bottomControlContainer = findViewById(R.id.bottom_control_container);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.text).setOnClickListener(this);
        findViewById(R.id.font).setOnClickListener(this);
        findViewById(R.id.size).setOnClickListener(this);
        findViewById(R.id.color).setOnClickListener(this);
        findViewById(R.id.more).setOnClickListener(this);

        fitToScreen = findViewById(R.id.fit_to_screen);
        fitToScreen.setOnClickListener(this);
        fitToScreen.setVisibility(View.INVISIBLE);

        undo = findViewById(R.id.undo);
        redo = findViewById(R.id.redo);

        undo.setOnClickListener(this);
        redo.setOnClickListener(this);

        setViewState(fitToScreen, true, View.INVISIBLE, true, null);
        changeViewState(fitToScreen);

        setViewState(undo, false, View.VISIBLE, false, null);
        changeViewState(undo);

        setViewState(redo, true, View.INVISIBLE, true, null);
        changeViewState(redo);

        opacityControl = (SlideBar)findViewById(R.id.opacity_control);
        opacityControl.setOnSlideBarChangeListener(this);
        // A maximum of 255 maps photo opacity 0.0–1.0 onto slider progress 0–255.
        opacityControl.setMax(255);

        setViewState(opacityControl, false, View.INVISIBLE, false, null);
        changeViewState(opacityControl);

        // Connects pan and zoom handling and the scale readout to the container that holds all the
        // layers.
        touchEventManager.setTargetView(transformableViewContainer);
        TextView scaleIndicatorView = (TextView)findViewById(R.id.scale_indicator);
        touchEventManager.setScaleIndicatorView(scaleIndicatorView);

        textDrawer.setTransformableView(transformableViewContainer);
        textDrawer.setDrawingTargetView(textDrawingCanvas);

        doubleTapAnimHandler.setTargetView(transformableViewContainer);
        // Seeds the handler with 2x → 1x so the first double tap, which swaps from and to, zooms
        // in to 2x.
        doubleTapAnimHandler.setFromToVector(true, new Vector2F(2.0f, 2.0f), new Vector2F(1.0f, 1.0f),
                new Vector2F(0.0F, 0.0f), new Vector2F(0.0f, 0.0f));
    }

    /**
     * Reads the current work id from preferences and loads that item. The work directory is the
     * app data dir plus "/" plus the work id. drawingWorkItem is used right away, so the stored id
     * must match a row.
     */
    private void resetCurrentWorkProperty() {
        String workId = PreferenceManager.getStringPref(getContext(), "current_drawing_work_id");

        drawingWorkItem = DBManager.getInstance(getContext()).getDrawingWorkItem(workId);

        String workDirPath =
                TypeDrawingApplication.getApplicationDataDir() + "/" + drawingWorkItem.getWorkId();

        File photoFile = new File(workDirPath + "/Photo.png");
        // A photo exists only if Photo.png is present. In that case it is shown at the stored
        // opacity and the opacity slider becomes usable.
        if(photoFile.exists()) {
            Bitmap photoBmp = BitmapFactory.decodeFile(workDirPath + "/Photo.png");
            photoView.setImageBitmap(photoBmp);
            photoView.setAlpha(drawingWorkItem.getPhotoOpacity());

            setViewState(opacityControl, true, View.VISIBLE, true, null);
            changeViewState(opacityControl);

            // Turns the stored opacity into slider progress. For example, 0.5 × 255 = 127.5 is cut
            // down to 127.
            opacityControl.setProgress((int)(drawingWorkItem.getPhotoOpacity() * opacityControl.getMax()));
        }


        ReadOnlyHSVColor readOnlyColor = drawingWorkItem.getBgColor();
        // The background color is stored as hue, saturation and brightness and turned into a
        // packed color for the view.
        backgroundColorView.setBackgroundColor(Color.HSVToColor(new float[]{
                readOnlyColor.getHue(), readOnlyColor.getSaturation(), readOnlyColor.getBrightness()
        }));
    }


    /**
     * The canvas bitmaps are rebuilt at the new size, and the new drawing and touch bitmaps are
     * passed to textDrawer. This keeps the drawer writing into the bitmaps the canvas shows.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        textDrawingCanvas.createBitmaps(w, h);

        textDrawer.setTargetViewSize(w, h);
        textDrawer.setDrawingBitmap(textDrawingCanvas.getDrawingBitmap(),
                textDrawingCanvas.getTouchDrawingBitmap());
    }


    /**
     * Returns true for every event so this view keeps getting the rest of each gesture after
     * ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TouchEventManager.TouchProcessResult result = touchEventManager.processTouchEvent(event);

        // Drawing phases go to both the drawer and the canvas. The gesture detector sees them only
        // while getDrawTextCount() is 0.
        switch (result.drawingState) {
            case Start:
            case Drawing:
            case End:
                textDrawer.setTouchEvent(event);
                textDrawingCanvas.setTouchEvent(event);

                if(textDrawer.getDrawTextCount() == 0) {
                    gestureDetector.onTouchEvent(event);
                }
                break;
            default:
                break;
        }

        // When a pan or zoom leaves the container away from identity, the fit button is recorded
        // as visible with a fade-in. changeViewState fades only when visibility really changes, so
        // a long pinch does not restart the fade. The next double tap then resets the view.
        switch (result.transformState) {
            case Scale:
            case Translation:
                if(!checkTransformIsIdentity()) {
                    setViewState(fitToScreen, true, View.VISIBLE, true, fadeInAnimation);
                    changeViewState(fitToScreen);

                    transformBackByDoubleTap = false;
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Uses exact float comparison, so any scale not exactly 1 or any translation not exactly 0
     * counts as transformed.
     */
    private boolean checkTransformIsIdentity() {
        return transformableViewContainer.getScaleX() == 1.0f &&
                transformableViewContainer.getScaleY() == 1.0f &&
                transformableViewContainer.getTranslationX() == 0.0f &&
                transformableViewContainer.getTranslationY() == 0.0f;
    }

    /**
     * The cast needs the view's context to be an Activity. The changes run through runOnUiThread
     * so they happen on the UI thread whichever thread reports.
     */
    @Override
    public void onUndoRedoResult(final boolean undoRemains, final boolean redoRemains,
                                 final boolean redoClearByDrawing) {
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Undo always stays visible and is enabled only while undo steps remain.
                if(undoRemains) {
                    setViewState(undo, true, View.VISIBLE, true, null);
                    changeViewState(undo);
                } else {
                    setViewState(undo, false, View.VISIBLE, true, null);
                    changeViewState(undo);
                }

                // Redo has three outcomes. With steps left, it is shown and enabled. With none
                // left because new drawing cleared them, it is hidden. With none left after
                // redoing them all, it is shown but disabled.
                if(!redoRemains) {
                    if(redoClearByDrawing) {
                        setViewState(redo, false, View.INVISIBLE, false, null);
                        changeViewState(redo);
                    } else {
                        setViewState(redo, false, View.VISIBLE, true, null);
                        changeViewState(redo);
                    }
                } else {
                    setViewState(redo, true, View.VISIBLE, true, null);
                    changeViewState(redo);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Each control id picks one action. The five setting buttons open a popup, back saves,
        // undo and redo go through textDrawer, and fit resets the zoom.
        switch (v.getId()) {
            case R.id.back:
                saveWork();
                break;
            case R.id.text:
                showSettings(SettingsUtil.SettingType.Text);
                break;
            case R.id.font:
                showSettings(SettingsUtil.SettingType.Font);
                break;
            case R.id.size:
                showSettings(SettingsUtil.SettingType.Size);
                break;
            case R.id.color:
                showSettings(SettingsUtil.SettingType.Color);
                break;
            case R.id.more:
                showSettings(SettingsUtil.SettingType.More);
                break;
            case R.id.undo:
                // After an undo, redo is shown and enabled right away without being recorded in
                // viewStateMap. The recorded state is whatever onUndoRedoResult sets later.
                textDrawer.undo();

                redo.setVisibility(View.VISIBLE);
                redo.setEnabled(true);
                break;
            case R.id.redo:
                textDrawer.redo();

                break;
            case R.id.fit_to_screen:
                // Animates the current transform back to identity, as the double-tap reset does.
                // It then sets transformBackByDoubleTap so the next double tap zooms back in, and
                // fades the button out; alphaAnimationListener hides it when the fade ends.
                touchEventManager.animateScaleIndicator(100);

                float xScale = transformableViewContainer.getScaleX();
                float yScale = transformableViewContainer.getScaleY();
                float xTranslation = transformableViewContainer.getTranslationX();
                float yTranslation = transformableViewContainer.getTranslationY();

                doubleTapAnimHandler.setTransformAnimationEndListener(null);
                doubleTapAnimHandler.setTime(150, 20);

                doubleTapAnimHandler.setFromToVector(true,new Vector2F(xScale, yScale),
                        new Vector2F(1.0f, 1.0f),
                        new Vector2F(xTranslation, yTranslation),
                        new Vector2F(0.0f,0.0f));

                doubleTapAnimHandler.startAnimation();

                transformBackByDoubleTap = true;

                v.clearAnimation();
                v.startAnimation(fadeOutAnimation);
                break;
            default:
                break;
        }
    }

    /**
     * More opens its own popup. Every other type opens a page of the shared settings popup.
     */
    private void showSettings(SettingsUtil.SettingType type) {

        if (type == SettingsUtil.SettingType.More) {
            moreSettingsPopup.show();
        } else {
            settingsPopup.showSetting(type);
        }

    }

    /**
     * Animates the view back to identity, shows the progress dialog and starts the first write.
     * That write saves the drawing bitmap alone as TypeDrawing(Alpha).png, and its completion
     * drives the rest of the steps in onFileSaveCompleted. This view is the animation end
     * listener, but onTransformAnimationEnd does nothing.
     */
    public void saveWork() {
        doubleTapAnimHandler.setTransformAnimationEndListener(this);
        doubleTapAnimHandler.setTime(150, 20);

        doubleTapAnimHandler.setFromToVector(true,
                new Vector2F(transformableViewContainer.getScaleX(),
                        transformableViewContainer.getScaleY()),
                new Vector2F(1.0f, 1.0f),
                new Vector2F(transformableViewContainer.getTranslationX(),
                        transformableViewContainer.getTranslationY()),
                new Vector2F(0.0f, 0.0f));

        doubleTapAnimHandler.startAnimation();

        progressBarDlg.show();

        fileSaveState = BmpWriteState.State.OriginalImage;
        AsyncBitmapFileWriter asyncBitmapFileWriter = new AsyncBitmapFileWriter(this);
        asyncBitmapFileWriter.execute(new AsyncBitmapFileWriter.TaskParam(
                textDrawingCanvas.getDrawingBitmap(),
                TypeDrawingApplication.getApplicationDataDir() + "/" + drawingWorkItem.getWorkId() +
                        "/TypeDrawing(Alpha).png",
                false));
    }

    /**
     * Not called by the framework. The hosting screen must call it so the canvas can release its
     * resources.
     */
    public void onDestroy() {
        textDrawingCanvas.onDestroy();
    }

    /**
     * Reloads Photo.png after it has been replaced, then puts the view alpha, the slider and the
     * stored opacity back to fully opaque. The new opacity is saved so a reload shows the same
     * value.
     */
    public void resetBackgroundPhoto() {
        Bitmap photoBmp = BitmapFactory.decodeFile(TypeDrawingApplication.getApplicationDataDir() +
                "/" + drawingWorkItem.getWorkId() + "/Photo.png");
        photoView.setImageBitmap(photoBmp);
        photoView.setAlpha(1.0f);

        opacityControl.setMax(255);
        opacityControl.setProgress((int)(opacityControl.getMax() * 1.0f));
        setViewState(opacityControl, true, View.VISIBLE, true, null);
        changeViewState(opacityControl);

        drawingWorkItem.setPhotoOpacity(1.0f);
        DBManager.getInstance(getContext()).updateDrawingWork(drawingWorkItem);
    }

    /**
     * Clears the pixels, then resets undo to visible but disabled and redo to hidden. It empties
     * both the work stack and the drawer so no old steps can be undone.
     */
    public void clearCanvas() {
        textDrawingCanvas.clear();
        textDrawingCanvas.invalidate();

        setViewState(undo, false, View.VISIBLE, false, null);
        changeViewState(undo);

        setViewState(redo, false, View.INVISIBLE, false, null);
        changeViewState(redo);

        drawingWorkStack.clearStack();
        textDrawer.clear();
    }

    /**
     * Loads the item again by the same id to pick up a background color saved elsewhere. This
     * replaces the drawingWorkItem reference used by later saves.
     */
    public void resetBackgroundColor() {
        drawingWorkItem = DBManager.getInstance(getContext())
                .getDrawingWorkItem(drawingWorkItem.getWorkId());

        ReadOnlyHSVColor bgColor = drawingWorkItem.getBgColor();
        backgroundColorView.setBackgroundColor(Color.HSVToColor(new float[]{
                bgColor.getHue(), bgColor.getSaturation(), bgColor.getBrightness()
        }));
    }

    /**
     * Builds a new DrawingTextInfo from preferences and the database and passes it to textDrawer.
     * The text is the first entry of the stored text list, so that list must not be empty. A null
     * text falls back to the welcome phrase.
     */
    public void resetTextDrawingProperty() {
        DrawingTextInfo textInfo = new DrawingTextInfo();

        String text = DBManager.getInstance(getContext()).getTextList().get(0).getText();
        if(text == null) {
            text = "Welcome to TypeDrawing";
        }
        textInfo.setText(text);

        int fontType = PreferenceManager.getIntPref(getContext(),
                "font_type", FontUtil.FontType.Mono.getValue());
        FontUtil.FontType type = FontUtil.FontType.getType(fontType);
        textInfo.setFontType(type);

        // In Random font mode, every basic and purchasable package that is pro-bundled, purchased
        // or enabled for trial adds all its fonts. Fonts with no asset path add Typeface.DEFAULT.
        if(type == FontUtil.FontType.Random) {
            Set<Map.Entry<String, FontPackage>> basicPackageMap = FontPackageManager.
                    getInstance(getContext()).getBasicPackageMap().entrySet();

            for(Map.Entry<String, FontPackage> entry : basicPackageMap) {
                FontPackage fontPackage = entry.getValue();

                if((fontPackage.isPurchaseProBundle() || fontPackage.isPurchase() || fontPackage.isEnableTry())) {
                    ArrayList<Font> fontList = fontPackage.getFonts();

                    for (Font f : fontList) {
                        Typeface typeface = Typeface.DEFAULT;

                        if(f.getFontPath() != null) {
                            typeface = FontUtil.getTypefaceFromAssets(
                                    getContext().getAssets(), f.getFontPath());
                        }

                        textInfo.addTypeface(typeface);
                    }
                }
            }

            Map<String, FontPackage> purchasePackageMap = FontPackageManager.
                    getInstance(getContext()).getPurchasePackageMap();
            Set<Map.Entry<String, FontPackage>> purchasePackageEntrySet = purchasePackageMap.entrySet();

            for(Map.Entry<String, FontPackage> entry : purchasePackageEntrySet) {
                FontPackage fontPackage = entry.getValue();

                if((fontPackage.isPurchaseProBundle() || fontPackage.isPurchase() || fontPackage.isEnableTry())) {
                    ArrayList<Font> fontList = fontPackage.getFonts();

                    for(Font f : fontList) {
                        Typeface typeface = Typeface.DEFAULT;

                        if(f.getFontPath() != null) {
                            typeface = FontUtil.getTypefaceFromAssets(
                                    getContext().getAssets(), f.getFontPath());
                        }

                        textInfo.addTypeface(typeface);
                    }
                }
            }
        }

        // The selected font from "font_path" is always added last, as DEFAULT when the preference
        // is null. For example, in Random mode with two eligible packages holding 3 and 2 fonts,
        // the list has 6 typefaces.
        String fontAssetPath = PreferenceManager.getStringPref(getContext(),
                "font_path");
        Typeface typeface = android.graphics.Typeface.DEFAULT;

        if(fontAssetPath != null) {
            typeface = FontUtil.getTypefaceFromAssets(getContext().getAssets(), fontAssetPath);
        }

        textInfo.addTypeface(typeface);

        int sizeType = PreferenceManager.getIntPref(getContext(),
                "text_size_type");
        int size = PreferenceManager.getIntPref(getContext(), "text_size");
        int spacing = PreferenceManager.getIntPref(getContext(),
                "text_spacing");
        int colorType = PreferenceManager.getIntPref(getContext(),
                "color_type");
        float hue = PreferenceManager.getFloatPref(getContext(), "color_hue");
        float saturation = PreferenceManager.getFloatPref(getContext(),
                "color_saturation");
        float brightness = PreferenceManager.getFloatPref(getContext(),
                "color_brightness");
        String randomColorPackage = PreferenceManager.getStringPref(getContext(),
                "random_color_package");
        String colorName = PreferenceManager.getStringPref(getContext(),
                "random_color_name");

        textInfo.setSizeType(TextUtil.TextSizeType.getSizeType(sizeType));
        textInfo.setSize(size);
        textInfo.setSpacing(spacing);
        textInfo.setColorType(ColorUtil.ColorType.getType(colorType));

        ArrayList<HSVColor> colors;
        // Random color mode takes the color list of the named package. Otherwise the list holds
        // the single stored HSV color. The color button is given the same list so it matches the
        // text.
        if(textInfo.getColorType() == ColorUtil.ColorType.Random) {
            RandomColor randomColor = RandomColorPackageManager.getInstance(getContext()).
                    getRandomColor(randomColorPackage, colorName);
            colors = randomColor.getColors();
        } else {
            colors = new ArrayList<>();
            colors.add(new HSVColor(hue, saturation, brightness));
        }

        textInfo.setColors(colors);

        colorButton.setColors(textInfo.getColorType(), colors);

        textDrawer.setDrawingTextInfo(textInfo);
    }


    /**
     * Any failed write shows a toast and closes the dialog, ending the chain. fileSaveState is
     * left unchanged, but saveWork sets it back before the next save.
     */
    @Override
    public void onFileSaveCompleted(boolean succeed) {
        if(!succeed) {
            Toast.makeText(getContext(), "Fail to save image", Toast.LENGTH_SHORT).show();
            progressBarDlg.cancel();
        } else {
            // Saving runs in two steps: the drawing layer first, then the merged view, then thumbnails.
            switch (fileSaveState) {
                case OriginalImage:
                    // Uses the touch-drawing bitmap as scratch space: it is cleared to transparent
                    // with CLEAR mode, and the whole container (background, photo and text) is
                    // drawn into it. The result is written as TypeDrawing.png, and the step
                    // counter moves on.
                    Canvas canvas = new Canvas(textDrawingCanvas.getTouchDrawingBitmap());
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    transformableViewContainer.draw(canvas);

                    AsyncBitmapFileWriter asyncBitmapFileWriter = new AsyncBitmapFileWriter(this);
                    asyncBitmapFileWriter.execute(new AsyncBitmapFileWriter.TaskParam(
                            textDrawingCanvas.getTouchDrawingBitmap(),
                            TypeDrawingApplication.getApplicationDataDir() + "/" + drawingWorkItem.getWorkId() +
                                    "/TypeDrawing.png",
                            false));
                    fileSaveState = BmpWriteState.State.MergedImage;
                    break;
                case MergedImage:
                    // Both copies are made from the merged TypeDrawing.png. The target width is
                    // the screen width in pixels times each scale factor, cut down to an int.
                    BitmapUtil.nativeResizeImage(TypeDrawingApplication.getApplicationDataDir() + "/" +
                                    drawingWorkItem.getWorkId() + "/TypeDrawing.png",
                            TypeDrawingApplication.getApplicationDataDir() + "/" +
                                    drawingWorkItem.getWorkId() + "/Thumbnail.png",
                            (int)(TypeDrawingApplication.getWidthPixels() * DrawingWorkUtil.THUMB_IMAGE_SCALE_FACTOR));

                    BitmapUtil.nativeResizeImage(TypeDrawingApplication.getApplicationDataDir() + "/" +
                                    drawingWorkItem.getWorkId() + "/TypeDrawing.png",
                            TypeDrawingApplication.getApplicationDataDir() + "/" +
                                    drawingWorkItem.getWorkId() + "/Gallery.png",
                            (int)(TypeDrawingApplication.getWidthPixels() * DrawingWorkUtil.GALLERY_IMAGE_SCALE_FACTOR));

                    progressBarDlg.cancel();

                    // Once the files are written, the work stack is emptied, so steps from before
                    // the save can no longer be undone.
                    drawingWorkStack.clearStack();

                    if(onSaveCompleteListener != null) {
                        onSaveCompleteListener.onSaveCompleted();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Changes the photo alpha live while dragging without saving it. For example, progress 128 of
     * 255 gives about 0.502.
     */
    @Override
    public void onProgressChanged(SlideBar bar, int progress, boolean fromUser) {
        photoView.setAlpha((float)progress / bar.getMax());
    }

    @Override
    public void onStartTrackingTouch(SlideBar bar) {

    }

    /**
     * Saves the final opacity to the database only when the drag ends, avoiding a database write
     * on every progress change.
     */
    @Override
    public void onStopTrackingTouch(SlideBar bar) {
        float photoOpacity = (float)bar.getProgress() / bar.getMax();

        photoView.setAlpha(photoOpacity);

        drawingWorkItem.setPhotoOpacity(photoOpacity);
        DBManager.getInstance(getContext()).updateDrawingWork(drawingWorkItem);
    }

    /**
     * Recurses through ViewGroups and changes only the leaf views, so the containers themselves
     * keep their state. Enabling also makes every leaf visible, which is why recoverViewState runs
     * after the bottom bar returns.
     */
    private void setChildrenViewState(View viewParent, final boolean enable) {
        if(viewParent instanceof  ViewGroup) {
            int viewChildCount = ((ViewGroup)viewParent).getChildCount();
            for(int k = 0; k < viewChildCount; k++) {
                setChildrenViewState(((ViewGroup) viewParent).getChildAt(k), enable);
            }
        } else {
            viewParent.setEnabled(enable);
            viewParent.setClickable(enable);
            viewParent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Only records the wanted state. Nothing on screen changes until changeViewState or
     * recoverViewState runs for the view.
     */
    private void setViewState(View view, final boolean enable, final int visible,
                              final boolean clickable, final Animation animation) {
        ViewState viewState = new ViewState(enable, visible, clickable, animation);
        viewStateMap.put(view, viewState);
    }

    /**
     * Applies the recorded state unless the bars were hidden by a single tap. In that case the
     * state stays recorded and waits for recoverViewState. A view with no recorded state is left
     * alone.
     */
    private void changeViewState(View view) {
        if(!viewInvisibleBySingleTap) {
            ViewState viewState = viewStateMap.get(view);
            if(viewState != null) {
                boolean visibilityChanged = view.getVisibility() != viewState.visibility;
                view.setEnabled(viewState.enable);
                view.setClickable(viewState.clickable);
                view.setVisibility(viewState.visibility);

                // An animation is played only when the state changes the view's visibility, so
                // repeated calls with the same state do not restart it.
                if(viewState.animation != null && visibilityChanged) {
                    view.clearAnimation();
                    view.startAnimation(viewState.animation);
                }
            }
        }
    }

    /**
     * Applies every recorded state without animations. This keeps controls that should be disabled
     * or hidden from being left enabled after the bar returns.
     */
    private void recoverViewState() {
        Set<Map.Entry<View, ViewState>> entrySet = viewStateMap.entrySet();

        for(Map.Entry<View, ViewState> entry : entrySet) {
            ViewState viewState = entry.getValue();
            View view = entry.getKey();
            view.setEnabled(viewState.enable);
            view.setClickable(viewState.clickable);
            view.setVisibility(viewState.visibility);
        }
    }

    /**
     * Called for the reset started by saveWork, the only place that registers this view. It does
     * nothing.
     */
    @Override
    public void onTransformAnimationEnd() {

    }

    /**
     * Gets called once, after the last save step has written the thumbnail and gallery images.
     */
    public interface OnSaveCompleteListener {
        public void onSaveCompleted();
    }

    /**
     * May stay null. The final save step checks for null before calling it.
     */
    public void setOnSaveCompleteListener(OnSaveCompleteListener onSaveCompleteListener) {
        this.onSaveCompleteListener = onSaveCompleteListener;
    }
}
