/*
 * Keeps an in-memory list of the video files in the DownloadAll folder on external storage and
 * shows it as a multiple-choice list. refresh rebuilds the list from disk. Marking uses the
 * ListView's checked positions, and deleteSelected removes files and rows together. Each change
 * ends with notifyVideosChanged so the adapter matches the list, and code that adds to the list
 * through getVideos must call it too.
 */
package com.norvafen.viemo;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Downloads tab: the video files in the download folder; a tap marks or unmarks a row
 */
public class VideoListFragment extends ListFragment {
    /**
     * The adapter and outside callers hold this same instance, so the list is cleared and refilled
     * rather than replaced.
     */
    private final ArrayList<VideoMeta> videos = new ArrayList<VideoMeta>();
    private ArrayAdapter<VideoMeta> adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is made here, so notifyVideosChanged needs onActivityCreated to have run
        // first.
        adapter = new ArrayAdapter<VideoMeta>(getActivity(),
                android.R.layout.simple_list_item_multiple_choice, videos);
        setListAdapter(adapter);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        refresh();
    }

    /**
     * The list this tab shows; whoever changes it calls notifyVideosChanged
     */
    public ArrayList<VideoMeta> getVideos(Context context) {
        return videos;
    }

    public void notifyVideosChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Rescan the download folder
     */
    public void refresh() {
        videos.clear();
        // listFiles returns null when the folder is missing or unreadable, which leaves the list
        // empty.
        File[] files = new File(Environment.getExternalStorageDirectory(), "DownloadAll").listFiles();
        if (files != null) {
            // File compares by path, so rows come in name order.
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                // With a.mp4, b.3gp and notes.txt in the folder, only the first two become rows.
                if (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".avi")) {
                    videos.add(new VideoMeta(file));
                }
            }
        }
        // Old checked positions would point at different rows after the rebuild.
        getListView().clearChoices();
        notifyVideosChanged();
    }

    public void markAll() {
        setAllMarked(true);
    }

    public void unmarkAll() {
        setAllMarked(false);
    }

    private void setAllMarked(boolean marked) {
        for (int i = 0; i < videos.size(); i++) {
            // The checked state lives in the ListView by row position, not in VideoMeta.
            getListView().setItemChecked(i, marked);
        }
    }

    public boolean hasSelectedItems() {
        return getListView().getCheckedItemCount() > 0;
    }

    /**
     * Delete the marked files and drop them from the list
     */
    public void deleteSelected() {
        SparseBooleanArray marked = getListView().getCheckedItemPositions();
        // Walking from the end means removing index i does not shift the positions still to be
        // checked.
        for (int i = videos.size() - 1; i >= 0; i--) {
            // A row is dropped only when its file was actually deleted; otherwise it stays listed,
            // and clearChoices then unmarks it.
            if (marked.get(i) && videos.get(i).getFile().delete()) {
                videos.remove(i);
            }
        }
        getListView().clearChoices();
        notifyVideosChanged();
    }
}
