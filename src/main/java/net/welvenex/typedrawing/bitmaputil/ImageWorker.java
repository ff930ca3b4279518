package net.welvenex.typedrawing.bitmaputil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads image files into ImageViews off the UI thread. The view shows the loading bitmap until
 * the file's image is set. With a cache added, loaded images are kept in memory by file path and
 * a cached image is set at once.
 */
public class ImageWorker {

    private Resources resources;
    private Bitmap loadingBitmap;
    private ImageCache imageCache;

    public ImageWorker(Context context) {
        resources = context.getResources();
    }

    public void setLoadingBitmap(Bitmap bitmap) {
        loadingBitmap = bitmap;
    }

    public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
        imageCache = new ImageCache(cacheParams);
    }

    /**
     * Null until addImageCache is called.
     */
    public ImageCache getImageCache() {
        return imageCache;
    }

    /**
     * Sets the image of filePath on imageView. A view reused for another path before its load
     * finishes gets only the image of the last path asked for.
     */
    public void loadImage(String filePath, ImageView imageView) {
        if (filePath == null || imageView == null) {
            return;
        }

        Bitmap bitmap = null;
        if (imageCache != null) {
            bitmap = imageCache.getBitmapFromMemCache(filePath);
        }

        if (bitmap != null) {
            cancelWork(imageView);
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(filePath, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(filePath, imageView);
            imageView.setImageDrawable(new AsyncDrawable(resources, loadingBitmap, task));
            task.execute();
        }
    }

    private static void cancelWork(ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * True if a new load must start: a load of another path on the view is cancelled, while a
     * load of the same path is left running.
     */
    private static boolean cancelPotentialWork(String filePath, ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            if (filePath.equals(task.filePath)) {
                return false;
            }
            task.cancel(true);
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final String filePath;
        private final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(String filePath, ImageView imageView) {
            this.filePath = filePath;
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap != null && imageCache != null) {
                imageCache.addBitmapToCache(filePath, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                return;
            }
            ImageView imageView = imageViewReference.get();
            // A missing file keeps the loading bitmap.
            if (bitmap != null && imageView != null && getBitmapWorkerTask(imageView) == this) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Shows the loading bitmap and remembers the task loading into the view.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
}
