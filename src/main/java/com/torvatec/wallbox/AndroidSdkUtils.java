/*
 * Static helpers. Two choose the themed or unthemed resource getter by the running SDK level, and
 * one reads an asset fully into a string.
 */
package com.torvatec.wallbox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers that hide differences between Android SDK versions, and asset reading.
 */
public final class AndroidSdkUtils {

    private AndroidSdkUtils() {
    }

    @SuppressWarnings("deprecation")
    public static int safeGetColor(Resources res, int id, Resources.Theme theme) {
        // The Theme overload exists from API 23 (M); below that, the theme argument is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return res.getColor(id, theme);
        }
        return res.getColor(id);
    }

    @SuppressWarnings("deprecation")
    public static Drawable safeGetDrawable(Resources res, int id, Resources.Theme theme) {
        // getDrawable with a Theme exists from API 21 (Lollipop); older devices fall back to the
        // unthemed call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return res.getDrawable(id, theme);
        }
        return res.getDrawable(id);
    }

    /**
     * Returns the whole content of an asset file as UTF-8 text.
     */
    public static String readFromAssets(Context context, String fileName) throws IOException {
        // try-with-resources closes the asset stream both on return and on IOException; read
        // errors propagate to the caller.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at end of stream and may fill only part of the buffer, so only the
            // count read is copied; a 10,000-byte file may arrive as 4096, 4096 and 1808 bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding happens once all bytes are in, so multibyte characters split across chunks
            // stay intact.
            return out.toString("UTF-8");
        }
    }
}
