package com.torvatec.wallbox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.ImageView;

import com.torvatec.wallbox.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import static com.torvatec.wallbox.utils.Constants.CUSTOM_DEVICE_IMAGE;
import static com.torvatec.wallbox.utils.Constants.DEFAULT_DEVICE_IMAGE;
import static com.torvatec.wallbox.utils.Constants.DEVICE_IMAGE_FROM_DRAWER;
import static com.torvatec.wallbox.utils.Constants.DEVICE_IMAGE_FROM_MAIN_SCREEN;
import static com.torvatec.wallbox.utils.Constants.DEVICE_IMAGE_FROM_WB_LIST;
import static com.torvatec.wallbox.utils.Constants.FILE_PROVIDER_AUTHORITY;
import static com.torvatec.wallbox.utils.Constants.GREEN_DEVICE_IMAGE;
import static com.torvatec.wallbox.utils.Constants.WB_CUSTOM_IMG_SUFFIX;

/**
 * Image Processor for Device Images.
 * Handles loading a stored device png file from memory or default resource image.
 * May resize and rotate the image before loading it for display
 */
public class ImageProcessor {
    private static final String TAG = "ImageProcessor";

    private ImageProcessor() {

    }

    /**
     * Load the device image into given ImageView. Loads the user-chosen image
     * or the default image. May resize and rotate the image when loading.
     * @param imageLocationType the type of image location
     * @param serial the device's serial number
     * @param imageView the imageView to load the image into
     */
    public static void loadDeviceImage(int imageLocationType, String serial, final ImageView imageView) {

        // All image loading runs on the UI thread, because this reads and writes the view's tag
        // and hands the view to Picasso.
        Preconditions.checkUiThread();

        // A null serial loads nothing and leaves the view's image, tag and rotation as they were.
        if (serial != null) {
            // The tag is seeded from preferences only on the first load into this view. Later
            // calls trust the tag, which the branches below keep in step with what was loaded.
            if (imageView.getTag() == null) {
                initializeImageTag(serial, imageView);
            }
            final String wbSerial = serial;
            final Context context = imageView.getContext();
            Uri resolvedUri = null;
            // Only look for a stored image file when the tag doesn't mark the default image
            if (!imageView.getTag().equals(DEFAULT_DEVICE_IMAGE)) {
                resolvedUri = resolveImageUri(serial, context);
            }
            // This is a final copy so the callback can capture it.
            final Uri imageUri = resolvedUri;
            RequestCreator rc;
            // Any missing or unreadable file falls back to the bundled drawable. The tag is set to
            // default so later calls skip the file lookup until something sets the tag again.
            if (imageUri == null) {
                rc = Picasso.with(context).load(R.drawable.wallbox);
                imageView.setTag(DEFAULT_DEVICE_IMAGE);
                Log.d(TAG, "loadDeviceImage: Loading default image resource. ");
            } else {
                rc = Picasso.with(context).load(imageUri);
                imageView.setTag(CUSTOM_DEVICE_IMAGE);
                Log.d(TAG, "loadDeviceImage: Loading image file: " + imageUri.toString());
            }

            //The callback to receive the image. Rotate the image as appropriate to compensate for camera rotation
            //the position of the device.
            Callback callback = new Callback() {
                @Override
                public void onSuccess() {
                    // The tag is read again here because it may have changed while the load was in
                    // flight. The rotation is reset so a default image is never left turned by an
                    // earlier photo's angle.
                    if (imageUri == null || imageView.getTag().equals(DEFAULT_DEVICE_IMAGE)) {
                        imageView.setRotation(0);
                    } else {
                        // This is the same path that resolveImageUri checked, so the angle comes
                        // from the file that was loaded.
                        File fileName = getImageFile(imageView.getContext(), wbSerial + WB_CUSTOM_IMG_SUFFIX);
                        imageView.setRotation(ImageFileProcessor.computeRotationAngle(fileName));
                    }
                }
                @Override
                public void onError() {
                    //empty
                }
            };
            loadWithPicasso(imageLocationType, rc, callback, imageView);
        }
    }

    /**
     * Initialize the tag which indicates what type of image is being loaded into this device image
     */
    private static void initializeImageTag(String serial, final ImageView deviceImageView) {
        // The preferences file name and the key are both the serial. A missing key means the
        // default image.
        SharedPreferences sharedPref = deviceImageView.getContext().getSharedPreferences(serial, Context.MODE_PRIVATE);
        String s = sharedPref.getString(serial, null);
        if (s == null) {
            deviceImageView.setTag(DEFAULT_DEVICE_IMAGE);
        } else {
            deviceImageView.setTag(s);
        }
    }

    /**
     * Resolve the correct image Uri that we can use to load
     * @param wbSerial Serial number of device
     * @param context Image context
     * @return Image Uri
     */
    private static Uri resolveImageUri(String wbSerial, Context context) {
        // getImageFile adds the "images/" folder and the ".png" extension to this name.
        String imageFileName = wbSerial + WB_CUSTOM_IMG_SUFFIX;
        File imageFile = getImageFile(context, imageFileName);

        Uri imageUri = null;
        if (imageFile.exists()) {
            // A FileProvider content Uri is used instead of the raw file path.
            imageUri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, imageFile);

            // Verify that we can open the file
            if (imageUri != null) {
                try {
                    // Opening and closing a descriptor proves the file is readable. If it fails,
                    // the Uri is cleared and the default image is used.
                    context.getContentResolver().openFileDescriptor(imageUri, "r").close();
                } catch (IOException e) {
                    Logger.getAnonymousLogger().log(Level.INFO, "Device image not found", e);
                    imageUri = null;
                }
            }
        }
        return imageUri;
    }

    /**
     * Loads the requested Uri asynchronously into the target image view. May also resize the image
     * @param imageLocationType The type of image to load
     * @param rc The Picasso loader to use
     * @param callback The callback notified when loading finishes
     * @param imageView The image view to load into
     */
    private static void loadWithPicasso(int imageLocationType, RequestCreator rc, Callback callback, final ImageView imageView) {

        RoundedTransformationBuilder roundedTransformation = new RoundedTransformationBuilder();
        int widthResource;
        int heightResource;
        // The drawer and list share the nav size. The main screen and any unknown type use the
        // charging size.
        switch (imageLocationType) {
            case DEVICE_IMAGE_FROM_DRAWER:
            case DEVICE_IMAGE_FROM_WB_LIST: {
                roundedTransformation.cornerRadius(imageView.getResources().getDimension(R.dimen.device_image_corner_radius));
                widthResource = R.dimen.nav_device_image_width;
                heightResource = R.dimen.nav_device_image_height;
                break;
            }
            case DEVICE_IMAGE_FROM_MAIN_SCREEN:
            default: {
                roundedTransformation.cornerRadius(imageView.getResources().getDimension(R.dimen.device_image_corner_radius));
                widthResource = R.dimen.charging_image_corner_radius;
                heightResource = R.dimen.charging_image_corner_radius;
                break;
            }
        }

        // Picasso's centerCrop requires a resize, so resizeDimen must stay in this chain.
        rc.transform(roundedTransformation.oval(false).build())
        .resizeDimen(widthResource, heightResource)
        .centerCrop();
        // On failure Picasso shows the bundled drawable. onError leaves the tag and rotation
        // untouched.
        rc.error(R.drawable.wallbox).into(imageView, callback);
    }

    /**
     * Load the green checkmark into the given ImageView
     * @param context the application context
     * @param imageView the imageView to load the image into
     */
    public static void loadGreenCheck(Context context, final ImageView imageView) {
        RequestCreator rc = Picasso.with(context).load(R.drawable.check_with_green_img);
        RoundedTransformationBuilder roundedTransformation = new RoundedTransformationBuilder().cornerRadius(context.getResources().getDimension(R.dimen.device_image_corner_radius));
        Transformation transformation = roundedTransformation.oval(false).build();
        rc.transform(transformation)
                .resizeDimen(R.dimen.charging_image_corner_radius,
                        R.dimen.charging_image_corner_radius).centerCrop();
        imageView.setTag(GREEN_DEVICE_IMAGE); // at once, so that a picture change while it loads does not replace it
        rc.error(R.drawable.wallbox).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // The tag is set again on success, in case a load that finished in between
                // replaced it.
                imageView.setTag(GREEN_DEVICE_IMAGE);
                imageView.setRotation(0);
            }

            @Override
            public void onError() {
                // On failure the bundled drawable is showing, so the tag is switched to default to
                // match it.
                imageView.setTag(DEFAULT_DEVICE_IMAGE);
                imageView.setRotation(0);
            }
        });
    }

    /**
     * For example, a file name "X" resolves to <filesDir>/images/X.png.
     */
    private static File getImageFile(Context context, String imageFileName) {
        File appFilesDir = context.getFilesDir();
        File imageFile = new File(appFilesDir, "images/" + imageFileName + ".png");
        return imageFile;
    }
}
