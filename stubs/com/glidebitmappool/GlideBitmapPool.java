// Replacement for GlideBitmapPool (not served): a size-bounded pool of reusable bitmaps keyed by size
// and config; getBitmap hands out a pooled bitmap, cleared, or a new one.
package com.glidebitmappool;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GlideBitmapPool {
    private static final Map<String, ArrayDeque<Bitmap>> pool = new LinkedHashMap<>(16, 0.75f, true);
    private static long maxSize = 6 * 1024 * 1024;
    private static long size;

    public static synchronized void initialize(int maxSizeBytes) {
        maxSize = maxSizeBytes;
        trimTo(maxSize);
    }

    public static synchronized Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        ArrayDeque<Bitmap> queue = pool.get(key(width, height, config));
        Bitmap bitmap = queue == null ? null : queue.poll();
        if (bitmap == null) return Bitmap.createBitmap(width, height, config);
        size -= bitmap.getAllocationByteCount();
        bitmap.eraseColor(Color.TRANSPARENT);
        return bitmap;
    }

    public static synchronized void clearMemory() {
        trimTo(0);
    }

    public static synchronized void trimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            trimTo(0);
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            trimTo(maxSize / 2);
        }
    }

    private static String key(int width, int height, Bitmap.Config config) {
        return width + "x" + height + ":" + config;
    }

    /** Drops the least recently used bitmaps until the pool holds at most target bytes. */
    private static void trimTo(long target) {
        Iterator<ArrayDeque<Bitmap>> it = pool.values().iterator();
        while (size > target && it.hasNext()) {
            ArrayDeque<Bitmap> queue = it.next();
            while (size > target && !queue.isEmpty()) {
                Bitmap bitmap = queue.poll();
                size -= bitmap.getAllocationByteCount();
                bitmap.recycle();
            }
            if (queue.isEmpty()) it.remove();
        }
    }
}
