/*
 * Writes a bitmap to a file as PNG on a background thread and reports success to a listener on the
 * UI thread. The caller builds a TaskParam with the bitmap, the target path and whether to
 * recycle, then executes the task; only the first param is read. doInBackground returns true after
 * a completed write, and false when opening or writing the file throws an IO error. onPostExecute
 * passes that flag to the listener, which must not be null.
 */
package net.welvenex.typedrawing.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AsyncBitmapFileWriter extends AsyncTask<AsyncBitmapFileWriter.TaskParam, Void, Boolean> {

    private FileSaveCompleteListener listener;

    public AsyncBitmapFileWriter(FileSaveCompleteListener listener) {
        super();
        this.listener = listener;
    }



    @Override
    protected Boolean doInBackground(TaskParam... params) {
        try {
            TaskParam param = params[0];
            try (FileOutputStream fos = new FileOutputStream(param.getFilePath())) {
                // PNG is lossless, so the quality value 100 has no effect.
                param.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }
            // Recycling happens only after a successful write; when an exception is thrown, the
            // bitmap is left as it was.
            if(param.isBitmapRecycleAfterUse()) {
                param.getBitmap().recycle();
            }
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        listener.onFileSaveCompleted(result);
    }

    public interface FileSaveCompleteListener {
        public void onFileSaveCompleted(boolean isSucceed);
    }

    public static class TaskParam {
        private  Bitmap bitmap;
        private  String filePath;
        private boolean bitmapRecycleAfterUse;

        public TaskParam(Bitmap bitmap, String filePath, boolean bitmapRecycleAfterUse) {
            this.bitmap = bitmap;
            this.filePath = filePath;
            this.bitmapRecycleAfterUse = bitmapRecycleAfterUse;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getFilePath() {
            return filePath;
        }

        public boolean isBitmapRecycleAfterUse() {
            return bitmapRecycleAfterUse;
        }
    }
}
