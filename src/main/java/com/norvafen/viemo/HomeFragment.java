package com.norvafen.viemo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import capo.dailymotion.websdk.DMWebVideoView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import sed.ve.provediodownloadr.R;

/**
 * Home tab: the video site in a web view; the videos a page loads can be downloaded
 */
public class HomeFragment extends Fragment {
    private ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final VMMainActivity activity = (VMMainActivity) getActivity();
        DMWebVideoView webView = new DMWebVideoView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A new list, since the previous one may still be bound to the download item.
                videoItems = new ArrayList<VideoItem>();
                activity.showProgressDialog();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // The kinds that downloadVideo handles
                if (url.contains(".mp4") || url.contains(".3gp") || url.contains(".avi")) {
                    videoItems.add(new VideoItem(view.getTitle(), url));
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                activity.hideProgressDialog();
                if (!videoItems.isEmpty()) {
                    activity.setupDownloadMenuItem(videoItems);
                }
            }
        });
        VMMainActivity.videoView = webView;
        webView.loadUrl(getString(R.string.home_url));
        return webView;
    }

    /**
     * Load the site's search page for a query
     * @param query
     */
    public void search(String query) {
        try {
            VMMainActivity.videoView.loadUrl(getString(R.string.search_url) + URLEncoder.encode(query, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        ((VMMainActivity) getActivity()).hideKeyboard();
    }
}
