/*
 * Writes a bitmap as a PNG file at a given path on a background thread. Afterwards it passes the
 * task to a listener on the main thread, whose Lombok-generated getters expose fileName and
 * bitmap. The callback fires even when writing failed.
 */
package net.welvenex.typedrawing.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import lombok.Data;

@Data
public class SaveBitmapToFileAsync extends AsyncTask<Void, Void, Void> {
    private Bitmap bitmap;
    private String fileName;
    private FileSaveCompleteListener listener;

    public interface FileSaveCompleteListener {
        void onFileSaveCompleted(SaveBitmapToFileAsync saveAsync);
    }



    public SaveBitmapToFileAsync(FileSaveCompleteListener listener, String fileName, Bitmap bitmap) {
        super();
        this.listener = listener;
        this.fileName = fileName;
        this.bitmap = bitmap;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try (FileOutputStream fos = new FileOutputStream(fileName)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();

        }  catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // This runs after doInBackground returns, including after a caught exception.
        listener.onFileSaveCompleted(SaveBitmapToFileAsync.this);
        super.onPostExecute(aVoid);
    }
}
