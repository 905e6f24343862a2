/*
 * Caches decoded asset images by path in one process-wide instance, so each path is decoded at
 * most once.
 */
package com.obvizo.v2.core.common.music.utils;

import android.graphics.Bitmap;

import com.obvizo.v2.core.data.content.DataManager;

import java.util.HashMap;
import java.util.Map;

/** Track images, each decoded once. */
public class AlbumArtCache {

    private static final AlbumArtCache sInstance = new AlbumArtCache();
    private final Map<String, Bitmap> mImages = new HashMap<>();

    public static AlbumArtCache getInstance() {
        return sInstance;
    }

    public Bitmap getBigImage(String url) {
        // containsKey is used instead of a null check, so an image that failed to decode is cached
        // as null and never retried.
        if (!mImages.containsKey(url)) {
            mImages.put(url, DataManager.instance().getSettingsBitmap(url));
        }
        return mImages.get(url);
    }
}
