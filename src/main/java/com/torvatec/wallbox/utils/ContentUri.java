package com.torvatec.wallbox.utils;

import android.net.Uri;

import java.util.List;

/**
 * The helper class for the content URI.
 */
public final class ContentUri {

    private ContentUri() { }

    private static final String CONTENT_SCHEME = "content";
    private static final String AUTHORITY = "wallbox.torvatec.com";
    private static final String SERIAL_PATH = "serial";
    private static final String TIMER_ENTITY = "timer";

    /**
     * Creates from given path segments Uri with content scheme.
     * @param pathSegments Path segments.
     * @return {@link Uri}
     */
    private static Uri withContentScheme(String... pathSegments) {

        Uri.Builder builder = new Uri.Builder()
                .scheme(CONTENT_SCHEME)
                .authority(AUTHORITY);
        if (pathSegments != null) {
            for (String pathSegment : pathSegments) {
                builder.appendPath(pathSegment);
            }
        }
        return builder.build();
    }

    /**
     * Creates the content URI of timer entity.
     * Format: content://{authority}/timer/serial/{serial_value}
     * @param serial Wallbox serial number.
     * @return {@link Uri}
     */
    public static Uri getTimerUri(String serial) {
        return ContentUri.withContentScheme(TIMER_ENTITY, SERIAL_PATH, serial);
    }

    /**
     * Reverses getTimerUri and returns null when the authority or the first two segments differ.
     * Expects at least three path segments and a non-null authority; otherwise it throws instead
     * of returning null.
     */
    public static String getTimerSerial(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return uri.getAuthority().equals(AUTHORITY)
                && segments.get(0).equals(TIMER_ENTITY)
                && segments.get(1).equals(SERIAL_PATH)?
                    segments.get(2) :
                    null;
    }

}
