/*
 * Process-wide holder of the application context for reading settings and images from the app's
 * assets. init must run before instance() or the static helper is used, since sInstance is null
 * until then. The launcher activity and the music service each call init on creation, and each
 * call replaces the instance.
 */
package com.obvizo.v2.core.data.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.obvizo.v2.core.common.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/** Reads the settings file and the images it names (paths in the app's assets). */
public class DataManager {

    private static DataManager sInstance;
    private final Context mContext;

    private DataManager(Context context) {
        // Keeping the application context means the singleton holds no reference to the activity
        // or service that created it.
        mContext = context.getApplicationContext();
    }

    public static void init(Context context) {
        sInstance = new DataManager(context);
    }

    public static DataManager instance() {
        return sInstance;
    }

    public String readAsset(String path) {
        try (Scanner scanner = new Scanner(mContext.getAssets().open(path), "UTF-8")) {
            // With the "\\A" delimiter, next() returns the whole stream as one token. An empty
            // asset has no token, so next() throws NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        } catch (IOException e) {
            // A missing asset becomes an unchecked failure carrying the path.
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    /** The decoded image, or null when it can't be read. */
    public Bitmap getSettingsBitmap(String url) {
        try (InputStream in = mContext.getAssets().open(url)) {
            // decodeStream also returns null for data it cannot decode, so null covers both a
            // missing file and unreadable data.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public Drawable getSettingsDrawable(String url) {
        Bitmap bitmap = getSettingsBitmap(url);
        return bitmap != null ? new BitmapDrawable(mContext.getResources(), bitmap) : null;
    }

    /** The image resized (to no less than the minimum), or the colour without one. */
    public static Drawable getDefaultDrawableRecized(String url, int color, int minWidth, int minHeight, int width, int height) {
        // A null or blank url skips the asset read and gives the plain colour.
        Bitmap bitmap = Utils.isStringValid(url) ? sInstance.getSettingsBitmap(url) : null;
        if (bitmap == null) {
            return new ColorDrawable(color);
        }
        // Each side is raised to its minimum on its own, so the aspect ratio can change. For
        // example, a 100x50 request with minimums 320x40 becomes 320x50.
        return new BitmapDrawable(sInstance.mContext.getResources(),
                Bitmap.createScaledBitmap(bitmap, Math.max(minWidth, width), Math.max(minHeight, height), true));
    }
}
