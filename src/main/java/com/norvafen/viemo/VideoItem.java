package com.norvafen.viemo;

/**
 * A video found on a page: the page's title and the video's URL
 */
public class VideoItem {
    private final String title;
    private final String url;

    public VideoItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
