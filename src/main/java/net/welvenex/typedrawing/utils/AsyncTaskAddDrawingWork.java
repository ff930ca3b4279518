/*
 * Background task that keeps a private, mutable ARGB_8888 copy of the bitmap it is given.
 */
package net.welvenex.typedrawing.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class AsyncTaskAddDrawingWork extends AsyncTask<Void, Void, Void> {
	private Bitmap bitmap;
	private float left;
	private float top;

	public AsyncTaskAddDrawingWork(float left, float top ,Bitmap bitmap) {
		super();
		// The copy is taken on the constructing thread, so later changes to the caller's bitmap do
		// not reach this task; a null bitmap throws here.
		this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	

	@Override
	protected Void doInBackground(Void... voids) {
		
		
		return null;
	}
}
