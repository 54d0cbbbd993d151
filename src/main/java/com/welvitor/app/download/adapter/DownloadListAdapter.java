/*
 * Builds one row of the download screen for each app record, where a record is a map of string
 * fields. Each call inflates a fresh row and fills its text views. It then reads saved progress
 * for the app's file url through a DownloadTask and sets the button labels and progress bar from
 * that. It starts an asynchronous AQuery icon fetch and points the activity's progress handler for
 * that url at the row's start button. A receiver registered on the shared image cache's bus at
 * construction paints cached images into views whose tag still matches.
 */
package com.welvitor.app.download.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.commonsware.cwac.bus.AbstractBus;
import com.commonsware.cwac.cache.DrawableCache;
import com.welvitor.app.common.AppConfig;
import com.welvitor.app.download.DownLoadActivity;
import com.welvitor.app.download.model.LoadInfo;
import com.welvitor.app.download.task.DownloadTask;
import com.welvitor.app.ui.base.callbacks.CallbackBus;
import com.welvitor.app.ui.base.callbacks.ImageTag;
import com.welvitor.app_hn.R;

import java.util.List;
import java.util.Map;

public class DownloadListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private DownLoadActivity activity;

    /**
     * Row data; each map supplies appName, versionName, appFileName, appFilePath, iconUrl and
     * menuId, all read by key in getView.
     */
    private List<Map<String, String>> items;
    private AQuery aQuery;
    /**
     * Compared with "UPDATE" to pick the start label for rows with no saved progress. Any other
     * value, including a different case, gives the download label, and the value must be non-null
     * once such a row is shown.
     */
    private String actionType;

    /**
     * Last bitmap the image receiver took from the cache; it is shared across all rows and written
     * on the UI thread.
     */
    Bitmap currentBitmap;
    private DrawableCache<CallbackBus, ImageTag> imageCache = null;

    public DownloadListAdapter(DownLoadActivity context, List<Map<String, String>> items, String actionType, DrawableCache<CallbackBus, ImageTag> imageCache) {
        super();
        this.activity = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.actionType = actionType;
        aQuery = new AQuery(context);
        this.imageCache=imageCache;
        // Registers under this adapter's toString value. imageReceiver is a field initializer, so
        // it is already set when the constructor body runs.
        this.imageCache.getBus().register(busKey(), imageReceiver);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids only stay stable while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Map<String, String> item = items.get(position);
        // The download url is a fixed server prefix plus the record's appFilePath. The same string
        // is the key into the activity's task and handler maps.
        final String sourceUrl = "http://203.0.113.10:8080" + item.get("appFilePath");
        // Inflates a new row on each call instead of reusing convertView, so the holder below
        // always belongs to this row.
        View v = inflater.inflate(R.layout.download_list_item, null);
        final ViewHolder holder = new ViewHolder();
        holder.nameView = (TextView) v.findViewById(R.id.tv_app_name);
        holder.versionView = (TextView) v.findViewById(R.id.tv_version_name);
        holder.fileNameView = (TextView) v.findViewById(R.id.tv_app_file_name);
        holder.filePathView = (TextView) v.findViewById(R.id.tv_app_file_path);
        holder.startButton = (Button) v.findViewById(R.id.btn_start);
        holder.pauseButton = (Button) v.findViewById(R.id.btn_pause);
        holder.sizeView = (TextView) v.findViewById(R.id.tv_filesize);
        holder.progressBar = (ProgressBar) v.findViewById(R.id.progress_horizontal);
        holder.iconView = (ImageView) v.findViewById(R.id.app_icon);
        holder.menuIdView=(TextView) v.findViewById(R.id.tv_menu_id);

        v.setTag(holder);

        holder.nameView.setText(item.get("appName"));
        System.out.print(item.get("appName"));
        holder.versionView.setText(item.get("versionName"));
        holder.fileNameView.setText(item.get("appFileName"));
        holder.filePathView.setText(item.get("appFilePath"));
        holder.menuIdView.setText(item.get("menuId"));


        // Builds a task with index 0 only to read stored progress for this url through
        // prepareLoadInfo; nothing here starts it.
        DownloadTask dTask = new DownloadTask(sourceUrl, 0, activity);
        LoadInfo tempLoadInfo = dTask.prepareLoadInfo();
        // A positive file size means progress was recorded earlier. For example, complete 300 of
        // fileSize 1000 fills the bar to that ratio, and when not downloading it also shows
        // formatted "300/1000"-style size text.
        if (tempLoadInfo.getFileSize() > 0) {

            // state 2: the task is currently downloading
            if (activity.getDownloadTasks().get(sourceUrl) != null && (activity.getDownloadTasks().get(sourceUrl).getState() == 2)) {
                // While downloading, only the pause button is visible and the size text is left
                // unset.
                holder.startButton.setVisibility(View.GONE);
                holder.pauseButton.setVisibility(View.VISIBLE);
                holder.progressBar.setMax(tempLoadInfo.getFileSize());
                holder.progressBar.setProgress(tempLoadInfo.getComplete());
            } else {
                holder.sizeView.setText(activity.formatSize(tempLoadInfo
                        .getComplete())
                        + "/"
                        + activity.formatSize(tempLoadInfo.getFileSize()));
                // Not running but with saved progress, so the start button gets the resume label.
                holder.startButton.setText("继续");
                holder.progressBar.setMax(tempLoadInfo.getFileSize());
                holder.progressBar.setProgress(tempLoadInfo.getComplete());
            }

        } else {
            // No recorded size, so the bar is zeroed and the label depends on whether this list
            // offers updates or fresh downloads.
            holder.sizeView.setText("");
            holder.progressBar.setMax(0);
            holder.progressBar.setProgress(0);
            if (actionType.equals("UPDATE")) {
                holder.startButton.setText("更新");
            } else {
                holder.startButton.setText("下载");
            }
        }


        // The icon url uses the same server prefix and goes through AppConfig.resolveUrl before
        // AQuery fetches it as a Bitmap.
        final String iconurl = "http://203.0.113.10:8080" + item.get("iconUrl");
        AjaxCallback<Bitmap> iconCallback = new AjaxCallback<Bitmap>() {
            @Override
            public void callback(String url, Bitmap iconBitmap, AjaxStatus status) {
                onIconLoaded(url, iconBitmap, status);
            }

            public void onIconLoaded(String url, Bitmap iconBitmap, AjaxStatus status) {
                // holder is final and captured, so the bitmap lands on this row's icon even if the
                // fetch completes after other rows are built.
                holder.iconView.setImageBitmap(iconBitmap);
            }
        };
        aQuery.ajax(AppConfig.resolveUrl(iconurl), Bitmap.class, iconCallback);
        bindStartButton(position, holder, sourceUrl);
        return v;
    }

    private void bindStartButton(int position, final ViewHolder holder, String sourceUrl) {
        try {
            // Each getView inflates a new button, so the url's registered progress handler, if
            // any, is pointed at the current one. Exceptions are printed and do not stop the row
            // from rendering.
            if (activity.getProgressHandlers().get(sourceUrl) != null) {
                activity.getProgressHandlers().get(sourceUrl).setView(holder.startButton);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public class ViewHolder {
        public TextView nameView;
        public TextView versionView;
        public TextView fileNameView;
        public TextView filePathView;
        public Button startButton;
        public Button pauseButton;
        public ProgressBar progressBar;
        public TextView sizeView;
        public ImageView iconView;
        public TextView menuIdView;
    }

    // Shows a cached image once loaded, if its view is still tagged with the same label
    private AbstractBus.Receiver<ImageTag> imageReceiver = new AbstractBus.Receiver() {
        @Override
        public void onReceive(Object event) {
            bindImage((ImageTag) event);
        }

        public void bindImage(final ImageTag tag) {
            // The ImageView travels inside the event, so the receiver needs no row lookup.
            final ImageView image = tag.getImage();

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Compares the view's current tag with the event label, so a view since
                    // reassigned to another image is left alone; a null tag never matches.
                    boolean matches = (image.getTag() != null && image.getTag().toString().equals(tag.getLabel()));

                    if (matches) {
                        // Casts the cached drawable to BitmapDrawable; if its bitmap is null, the
                        // drawable itself is set instead.
                        BitmapDrawable bd = (BitmapDrawable) imageCache.get(tag.getLabel());
                        currentBitmap = bd.getBitmap();

                        if (currentBitmap != null) {
                            image.setImageBitmap(currentBitmap);
                        } else {
                            image.setImageDrawable(imageCache.get(tag.getLabel()));
                        }
                    }
                }
            });

        }
    };

    /**
     * Bus registration key; it uses this object's toString, so each adapter instance has its own
     * key.
     */
    private String busKey() {
        return toString();
    }

}
