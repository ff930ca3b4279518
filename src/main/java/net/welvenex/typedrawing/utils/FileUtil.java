/*
 * Copies one file to another, either directly or through an AsyncTask. The task runs the copy off
 * the UI thread, then passes itself to a listener, whose getDst tells which copy finished.
 */
package net.welvenex.typedrawing.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {

    /**
     * Does nothing when src is null or missing. Any exception is printed and swallowed, so callers
     * cannot tell a failed copy from a successful one.
     */
    public static void copyFile(File src, File dst) {
        try {
            if(src == null || !src.exists())
            {
                return;
            }
            try (FileInputStream fis = new FileInputStream(src);
                 FileOutputStream newFos = new FileOutputStream(dst)) {
                byte[] buffer = new byte[10240];

                while(true){
                    // Each pass reads at most 1024 bytes into the buffer and writes exactly the
                    // count read; -1 marks the end of the file.
                    int readCount = fis.read(buffer, 0,1024);
                    if(readCount == -1){
                        break;
                    }
                    newFos.write(buffer, 0, readCount);
                }

                newFos.flush();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class AsyncFileCopy extends AsyncTask<Void, Void, Void> {

        private FileCopyCompleteListener listener;
        private File src;
        private File dst;

        public AsyncFileCopy(FileCopyCompleteListener listener, File src, File dst) {
            this.listener = listener;
            this.src = src;
            this.dst = dst;
        }

        public File getDst() {
            return dst;
        }

        @Override
        protected Void doInBackground(Void... params) {
            FileUtil.copyFile(src,dst);
            return null;
        }



        @Override
        protected void onPostExecute(Void aVoid) {
            // The listener is optional and is called whether or not the copy succeeded.
            if(listener != null)
                listener.onFileSaveCompleted(this);
            super.onPostExecute(aVoid);
        }

        public interface FileCopyCompleteListener {
            public void onFileSaveCompleted(AsyncFileCopy task);
        }
    }
}
