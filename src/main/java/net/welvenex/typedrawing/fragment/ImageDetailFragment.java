/*
 * Shows one image in a fragment. newInstance stores the image name in the arguments, and onCreate
 * reads it back. onCreateView inflates the layout and registers a layout listener that runs once.
 * onActivityCreated then loads the image through the host activity's ImageWorker and wires the
 * click target. On its first layout, the listener scales the root view to the screen's aspect
 * ratio and shifts it down. Both destroy callbacks clear the drawable.
 */
package net.welvenex.typedrawing.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import net.welvenex.typedrawing.GalleryActivity;
import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.TypeDrawingApplication;
import net.welvenex.typedrawing.bitmaputil.ImageWorker;
import net.welvenex.typedrawing.utils.ApplicationUtils;

public class ImageDetailFragment extends Fragment {
    private static final String TAG = ImageDetailFragment.class.getSimpleName();
    /**
     * Argument key that newInstance writes and onCreate reads.
     */
    private static final String IMAGE_DATA_EXTRA = "extra_image_data";
    /**
     * Given in dp; converted to pixels by multiplying by the screen density when the listener
     * applies it.
     */
    private static final float VERTICAL_OFFSET = 20.0f;

    /**
     * Fraction of the container kept along the tighter axis; the other axis is shrunk further to
     * match the screen ratio.
     */
    private static float SCALE_FACTOR = 0.9f;

    private String imageName;
    private ImageView imageView;

    private ImageWorker imageWorker;

    private View rootView;

    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString(IMAGE_DATA_EXTRA, imageUrl);
        f.setArguments(args);

        return f;
    }

    /** null constructor required */
    public ImageDetailFragment() {}

    /**
     * Populate image using a url from extras, use the convenience factory method {@link ImageDetailFragment#newInstance(String)} to create this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        // Without arguments imageName stays null and is passed as it is to loadImage.
        if (bundle != null) {
            imageName = bundle.getString(IMAGE_DATA_EXTRA);
        }
    }

    /** Inflate the layout */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.image_view);
        rootView.findViewById(R.id.bg_shadow).setAlpha(0.6f);

        // Width and height are zero until layout, so the scaling waits for this callback.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a GalleryActivity host supplies an ImageWorker; under any other host no image is
        // loaded and imageWorker stays null.
        if (GalleryActivity.class.isInstance(getActivity())) {
            imageWorker = ((GalleryActivity) getActivity()).getImageWorker();
            imageWorker.loadImage(imageName, imageView);
        }
        // Click wiring needs both a host that implements OnClickListener and Honeycomb or later.
        if (View.OnClickListener.class.isInstance(getActivity()) && ApplicationUtils.hasHoneycomb()) {
            View clickSelectorView = rootView.findViewById(R.id.click_selector);
            // The fragment itself is the tag, so the activity's shared onClick can tell which
            // fragment was tapped.
            clickSelectorView.setTag(this);
            clickSelectorView.setOnClickListener((View.OnClickListener) getActivity());
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int imageWidth = TypeDrawingApplication.getWidthPixels();
            int imageHeight = TypeDrawingApplication.getHeightPixels();
            float imageWHRatio = (float) imageWidth / imageHeight;

            int containerWidth = rootView.getWidth();
            int containerHeight = rootView.getHeight();
            float viewWHRatio = (float) containerWidth / containerHeight;
            float viewXScaleFactor = SCALE_FACTOR;
            float viewYScaleFactor = SCALE_FACTOR;
            // Screen 1080x1920 gives a ratio of 0.5625. A 1000x1000 container gives 1.0, so the
            // else branch runs: x = 0.9 * 0.5625 = 0.50625 and y stays 0.9, about 506x900 px,
            // matching the screen's shape.
            if (imageWHRatio > viewWHRatio) {
                viewYScaleFactor *= viewWHRatio / imageWHRatio;
            } else {
                viewXScaleFactor *= imageWHRatio / viewWHRatio;
            }
            rootView.setScaleX(viewXScaleFactor);
            rootView.setScaleY(viewYScaleFactor);
            rootView.setTranslationY(VERTICAL_OFFSET * TypeDrawingApplication.getDensity());
            // removeOnGlobalLayoutListener exists only from API 16; older versions use the earlier
            // name. Removing the listener keeps the scaling from being reapplied on later layouts.
            if (ApplicationUtils.hasJellyBean()) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    };

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        // Drops the drawable so the detached view no longer holds the bitmap.
        imageView.setImageDrawable(null);
        super.onDestroyView();
        System.gc();
    }

    /**
     * Returns the same object set as the click_selector tag.
     */
    public Object getFragmentTag() {
        return this;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // imageView is null if onCreateView never ran.
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
        System.gc();
    }
}
