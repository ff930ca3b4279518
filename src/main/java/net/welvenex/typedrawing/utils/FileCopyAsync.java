/*
 * Copies one file's bytes to another path on a background thread, then hands the task itself to a
 * listener on the main thread. Lombok's @Data generates accessors, so the callback can read src
 * and dst back from the task it receives. The listener is notified whether or not the copy
 * succeeded.
 */
package net.welvenex.typedrawing.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import lombok.Data;

@Data
public class FileCopyAsync extends AsyncTask<Void, Void, Void> {





    private File src;
    private File dst;
    private FileCopyCompleteListener listener;


    public interface FileCopyCompleteListener {
        void onFileSaveCompleted(FileCopyAsync copyAsync);
    }



    public FileCopyAsync(FileCopyCompleteListener listener, File src, File dst) {
        super();
        this.listener = listener;
        this.src = src;
        this.dst = dst;
    }

    @Override
    protected Void doInBackground(Void... voids) {
            // If src is null or absent, nothing is copied and dst is left untouched, but
            // onPostExecute still notifies the listener.
            if(src!=null && src.exists()) {

                // Opening dst creates the file or truncates an existing one. Both streams are
                // closed on every path.
                try (FileInputStream fis = new FileInputStream(src);
                     FileOutputStream fos = new FileOutputStream(dst)) {

                    byte buf[] = new byte[1024];
                    int readCount;

                    // read returns -1 at end of file and may fill less than the buffer; a
                    // 2500-byte file is written as 1024, 1024, then 452 bytes.
                    while ((readCount = fis.read(buf, 0, 1024)) != -1) {

                        fos.write(buf, 0, readCount);
                    }

                    fos.flush();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // A null listener just skips the callback.
        if(listener!=null) {
            listener.onFileSaveCompleted(FileCopyAsync.this);
        }
        super.onPostExecute(aVoid);
    }



}
