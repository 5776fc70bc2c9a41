// Stand-in for the Google Mobile Ads SDK's AdSize (not served by the registries reached here).
package com.google.android.gms.ads;

public final class AdSize {
    /** The standard 320x50 dp banner; the field keeps the name the app uses. */
    public static final AdSize g = new AdSize(320, 50);

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
