/*
 * Handles download-complete broadcasts. It looks the download up in the DownloadManager by its id,
 * and if the download succeeded, adds the local file to the list it was given. That list is
 * changed in place, so the receiver then calls notifyVideosChanged on the activity's download
 * fragment to keep the adapter in step.
 */
package com.norvafen.viemo;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

/**
 * Puts each finished download on the downloads tab's list
 */
public class DownloadReceiver extends BroadcastReceiver {
    private final VMMainActivity activity;
    private final ArrayList<VideoMeta> videos;

    public DownloadReceiver(Context context, ArrayList<VideoMeta> videos) {
        // The context must be a VMMainActivity, or this cast throws ClassCastException at
        // construction.
        this.activity = (VMMainActivity) context;
        this.videos = videos;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        try {
            // Only a row with STATUS_SUCCESSFUL adds a file, so other completed downloads are
            // ignored here.
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    == DownloadManager.STATUS_SUCCESSFUL) {
                String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                videos.add(new VideoMeta(new File(Uri.parse(uri).getPath())));
                activity.getDownloadFragment().notifyVideosChanged();
            }
        } finally {
            // Closing in finally releases the cursor even if a column lookup or the notify throws.
            cursor.close();
        }
    }
}
