/*
 * Lets the user send the current drawing as a PNG to another app picked from a grid. The
 * constructor asks the package manager for every activity that accepts an image/png ACTION_SEND,
 * drops one excluded package, and feeds that list to GridAdapter through the shared apps field. A
 * tap copies the work's image, or its alpha variant if the check box is ticked, into the external
 * cache directory. Unpaid users get a watermark added to that copy. The copy is then sent to the
 * tapped app with an explicit intent. The work is found through the current_drawing_work_id
 * preference, which names its folder under the application data directory.
 */
package net.welvenex.typedrawing.popup.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import net.welvenex.typedrawing.R;
import net.welvenex.typedrawing.TypeDrawingApplication;
import net.welvenex.typedrawing.bitmaputil.BitmapUtil;
import net.welvenex.typedrawing.db.DBManager;
import net.welvenex.typedrawing.db.PreferenceManager;
import net.welvenex.typedrawing.utils.FileUtil;

public class SharePopup extends PopupBase implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = SharePopup.class.getSimpleName();
    private Activity activity;
    private String workId;

    private GridView gridView;
    private List<ResolveInfo> apps;
    private CheckBox checkBox;

    public SharePopup(Context context) {
        super(context);
        activity = (Activity) context;

        setContentView(R.layout.popup_share);

        // Must be filled before the adapter is attached, because getCount and getItem read this
        // list.
        apps = getAllShareApps();

        gridView = (GridView) findViewById(R.id.grid_view);
        GridAdapter adapter = new GridAdapter(context);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        gridView.setOnItemClickListener(this);

        findViewById(R.id.cancel).setOnClickListener(this);

        // The folder name of the drawing being shared; onItemClick builds both source file paths
        // from it.
        workId = PreferenceManager.getStringPref(context, "current_drawing_work_id");
        checkBox = (CheckBox) findViewById(R.id.check_box);
    }

    // Get list of all share apps.
    private List<ResolveInfo> getAllShareApps() {
        // Activity matching depends on the intent's action, type and categories, not its extras.
        // So the stream extra does not change which apps are returned.
        File file = new File(TypeDrawingApplication.getApplicationDataDir() + "/" + workId + "/TypeDrawing.png");

        Uri uri = Uri.fromFile(file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/png");
        // MATCH_DEFAULT_ONLY keeps only activities that also accept the default category, the ones
        // an implicit send could start.
        List<ResolveInfo> sharedApp = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // exclude a hard-coded drawing app.
        for (Iterator<ResolveInfo> it = sharedApp.iterator(); it.hasNext(); ) {
            ResolveInfo info = it.next();
            if (info.activityInfo.packageName.equals("com.bytestorm.artflow")) {
                it.remove();
            }
        }

        return sharedApp;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File srcFile;
        if (checkBox.isChecked()) {
            srcFile = new File(TypeDrawingApplication.getApplicationDataDir() + "/" + workId + "/TypeDrawing(Alpha).png");
        } else {
            srcFile = new File(TypeDrawingApplication.getApplicationDataDir() + "/" + workId + "/TypeDrawing.png");
        }
        String externalCacheDir = getContext().getExternalCacheDir().getAbsolutePath();
        Log.i(TAG, "externalCacheDir : " + externalCacheDir);

        // The copy keeps the source name, for example TypeDrawing(Alpha).png, so each variant has
        // one fixed cache file.
        String dstFileName = srcFile.getName();
        File dstFile = new File(externalCacheDir, dstFileName);
        // An older copy is deleted first, so the new copy or watermarked image replaces it.
        if (dstFile.exists())
            dstFile.delete();

        // paid user는 watermark 없이 복사.
        if (DBManager.getInstance(getContext()).isPaidUser())
            FileUtil.copyFile(srcFile, dstFile);
        else
            BitmapUtil.addWaterMarkAndSave(getContext(), srcFile.getAbsolutePath(), R.drawable.typedrawing_watermark, dstFile.getAbsolutePath());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dstFile));
        // getView stored each cell's ResolveInfo as its tag, so the tapped cell identifies its
        // target app directly.
        ResolveInfo resolveInfo = (ResolveInfo) view.getTag();
        ComponentName componentName = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
        // An explicit component sends the intent straight to the chosen activity, with no system
        // chooser in between.
        intent.setComponent(componentName);
        Log.d(TAG, "activityInfo name : " + resolveInfo.activityInfo.name);
        Log.d(TAG, "activityInfo package name : " + resolveInfo.activityInfo.applicationInfo.packageName);
        activity.grantUriPermission(resolveInfo.activityInfo.applicationInfo.packageName, Uri.fromFile(srcFile), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Launched through the owning activity with request code 0.
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    // Class for grid view adapter.
    public class GridAdapter extends BaseAdapter {

        private Context context;

        public GridAdapter(Context context) {
            this.context = context;
        }

        /**
         * Counts and items come straight from the outer apps list, so the grid shows exactly the
         * activities found when the popup was built.
         */
        @Override
        public final int getCount() {
            return apps.size();
        }

        @Override
        public final ResolveInfo getItem(int position) {
            return apps.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Positions serve as ids because the list is not changed after construction.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is; only its icon, label and tag are overwritten below.
            if (convertView == null)
                convertView = View.inflate(context, R.layout.share_grid_item_layout, null);

            ResolveInfo info = getItem(position);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.app_icon);
            TextView textView = (TextView) convertView.findViewById(R.id.app_name);

            imageView.setImageDrawable(info.activityInfo.loadIcon(context.getPackageManager()));
            textView.setText(info.activityInfo.loadLabel(context.getPackageManager()));
            // onItemClick reads this tag to learn which package and activity to target.
            convertView.setTag(info);

            return convertView;
        }
    }
}
