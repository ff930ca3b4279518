package net.welvenex.typedrawing.bitmaputil;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers. The native methods live in the TypeDrawing library, which
 * TypeDrawingApplication loads when its class is initialised; every caller reaches them after
 * that.
 */
public class BitmapUtil {

    /**
     * Keeps a copy of the whole bitmap's pixels in native memory under name. An entry already
     * stored under that name is replaced; other names are untouched.
     */
    public static native void nativeStoreBitmap(String name, Bitmap bitmap);

    /**
     * Keeps a copy of the region left, top, right, bottom (right and bottom exclusive, as in Rect)
     * under name. The region is clamped to the bitmap.
     */
    public static native void nativeStoreBitmapRegion(int left, int top, int right, int bottom, String name, Bitmap bitmap);

    /**
     * Writes the pixels stored under name into dst at left, top, replacing the pixels there,
     * within the region left, top, right, bottom. An unknown name writes nothing.
     */
    public static native void nativeDrawBitmapDirect(String name, Bitmap dst, int left, int top, int right, int bottom);

    /**
     * A new mutable bitmap of the pixels stored under name, or null for an unknown or empty name.
     */
    public static native Bitmap nativeGetBitmap(String name);

    /**
     * Frees the pixels stored under name.
     */
    public static native void nativeRemoveBitmap(String name);

    /**
     * Writes srcPng scaled to width, keeping the aspect ratio, as the PNG dstPng. A failure is
     * printed and leaves dstPng unwritten.
     */
    public static native void nativeResizeImage(String srcPng, String dstPng, int width);

    /**
     * Writes the bitmap as PNG. Errors are printed and swallowed.
     */
    public static void saveBitmapToFile(String filePath, Bitmap bitmap) {
        try {
            FileOutputStream fos = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(format, quality, bos);
        return bos.toByteArray();
    }

    public static Bitmap decode(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    public static Bitmap decode(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Draws the drawable (a bitmap resource) at the bottom right corner of the source image and
     * writes the result as PNG to dstPath. If the source can't be decoded nothing is written.
     */
    public static void addWaterMarkAndSave(Context context, String srcPath, int drawableResId, String dstPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap image = BitmapFactory.decodeFile(srcPath, options);
        if (image == null) {
            return;
        }
        if (!image.isMutable()) {
            Bitmap mutableImage = image.copy(Bitmap.Config.ARGB_8888, true);
            image.recycle();
            image = mutableImage;
        }

        Bitmap waterMark = BitmapFactory.decodeResource(context.getResources(), drawableResId);
        if (waterMark != null) {
            // The margin is 2% of the image width, e.g. 21 px on a 1080 px image.
            int margin = (int) (image.getWidth() * 0.02f);
            Canvas canvas = new Canvas(image);
            canvas.drawBitmap(waterMark, image.getWidth() - waterMark.getWidth() - margin,
                    image.getHeight() - waterMark.getHeight() - margin, null);
            waterMark.recycle();
        }

        saveBitmapToFile(dstPath, image);
        image.recycle();
    }

    /**
     * Decodes the image at uri, subsampled by the largest power of two that still leaves it at
     * least maxWidth x maxHeight (a 4000x3000 photo for 1080x1920 is decoded at 2000x1500).
     * Returns null if it can't be read.
     */
    public static Bitmap getBitmapWithOptimalSize(ContentResolver contentResolver, Uri uri, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream is = contentResolver.openInputStream(uri);
            if (is == null) {
                return null;
            }
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= Math.max(maxWidth, 1)
                    && options.outHeight / (sampleSize * 2) >= Math.max(maxHeight, 1)) {
                sampleSize *= 2;
            }

            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            is = contentResolver.openInputStream(uri);
            if (is == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
