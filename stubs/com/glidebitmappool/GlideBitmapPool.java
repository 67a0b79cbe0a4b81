// Replacement for GlideBitmapPool (not served). The app only takes bitmaps from the pool and never puts
// one back, so the pool never holds any: getBitmap allocates, and clearing or trimming has nothing to free.
package com.glidebitmappool;

import android.graphics.Bitmap;

public class GlideBitmapPool {
    public static void initialize(int maxSizeBytes) {
    }

    public static Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    public static void clearMemory() {
    }

    public static void trimMemory(int level) {
    }
}
