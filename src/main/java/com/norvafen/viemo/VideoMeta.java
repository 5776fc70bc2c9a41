package com.norvafen.viemo;

import java.io.File;

/**
 * A downloaded video file; its row shows the file's name
 */
public class VideoMeta {
    private final File file;

    public VideoMeta(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        return file.getName();
    }
}
