/*
 * Shared values: activity request codes, image file naming and storage, and markers for where a
 * device image was chosen from and what kind it is.
 */
package com.torvatec.wallbox.utils;

public final class Constants {

    private Constants() { }

    /**
     * Request codes that camera and gallery results are matched against when they return to the
     * activity.
     */
    public static final int TAKE_PHOTO_RESULT = 1;

    public static final int CHOOSE_IMAGE_GALLERY_RESULT = 2;

    public static final String IMAGE_TMP_PREFIX = "tmp_";

    /**
     * Must equal the authority of the FileProvider the app declares, because getUriForFile looks
     * the provider up by this string.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.torvatec.wallbox.fileprovider";

    public static final int DEVICE_IMAGE_FROM_DRAWER = 1;

    public static final int DEVICE_IMAGE_FROM_WB_LIST = 2;

    public static final int DEVICE_IMAGE_FROM_MAIN_SCREEN = 3;

    public static final int DEVICE_DISCOVERY_ACTIVITY_REQUEST_CODE = 3;

    public static final String WB_CUSTOM_IMG_SUFFIX = "-image";

    public static final String DEFAULT_DEVICE_IMAGE = "default";

    public static final String CUSTOM_DEVICE_IMAGE = "custom";

    public static final String GREEN_DEVICE_IMAGE = "green_mark";

}
