/*
 * Stores per-device images as PNG files under the app's private images directory. They are filled
 * either by the camera through a FileProvider URI or by copying a gallery pick. The class also
 * reads EXIF orientation. Every path comes from getImageFile, so a name "abc" maps to
 * images/abc.png and its temporary twin to images/tmp_abc.png. Camera capture writes to the
 * temporary file, and restoreOriginalImage later copies it over the main file and deletes it.
 * After each write or delete, the Picasso cache entry for the file's URI is invalidated so the
 * next load reads the new bytes.
 */
package com.torvatec.wallbox.utils;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import static com.torvatec.wallbox.utils.Constants.CHOOSE_IMAGE_GALLERY_RESULT;
import static com.torvatec.wallbox.utils.Constants.FILE_PROVIDER_AUTHORITY;
import static com.torvatec.wallbox.utils.Constants.IMAGE_TMP_PREFIX;
import static com.torvatec.wallbox.utils.Constants.TAKE_PHOTO_RESULT;
import static com.torvatec.wallbox.utils.Preconditions.checkUiThread;

public class ImageFileProcessor {

    private static final String TAG = "ImageFileProcessor";

    private ErrorHandler errorHandler;

    public ImageFileProcessor() {
        errorHandler = new ErrorHandler(TAG);
    }

    public void dispatchCameraImageCapture(Activity activity, String imageFileName) {

        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile;
        try {

            // The camera writes into the tmp_ variant rather than the main file.
            String imageFileTmp = IMAGE_TMP_PREFIX + imageFileName;
            File imageFile = getImageFile(activity, imageFileTmp);
            // createImageFile removes any old file and creates an empty one. A null result means
            // creation failed, so no intent is sent.
            photoFile = createImageFile(imageFile);

            if (photoFile == null) {
                return;
            }

            Log.d(TAG, "Created image file: " + photoFile.getAbsolutePath());

        } catch (IOException ex){

            errorHandler.logException(ex, "Could not create photo storage file.");
            return;
        }

        final Uri photoFileUri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, photoFile);
        if (photoFileUri != null) {

            //Force refresh cache from Picasso in order to get always the latest version of a local picture
            Picasso.with(activity).invalidate(photoFileUri);

            // EXTRA_OUTPUT makes the camera app write the full image into this URI. The result
            // returns to the activity under TAKE_PHOTO_RESULT.
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);

            Log.d(TAG, String.format("STARTING activity with EXTRA_OUTPUT: %s", photoFileUri.toString()));

            activity.startActivityForResult(imageCaptureIntent, TAKE_PHOTO_RESULT);
        }
    }

    public void dispatchPickGalleryImage(Activity activity) {

        // The result arrives under CHOOSE_IMAGE_GALLERY_RESULT, and its data URI is what
        // copyGalleryImage takes as imageUri.
        Intent pickImageFromGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        activity.startActivityForResult(pickImageFromGalleryIntent, CHOOSE_IMAGE_GALLERY_RESULT);
    }

    public static void deleteImageFile(Activity activity, String imageFileName) {

        // The URI is resolved before deleting, because getImageFileUri returns null once the file
        // no longer exists.
        Uri photoUri = getImageFileUri(activity, imageFileName);

        File imageFile = getImageFile(activity, imageFileName);
        boolean result = imageFile.delete();

        if (result && photoUri != null) {

            //Force refresh cache from Picasso in order to get always the latest version of a local picture
            Picasso.with(activity).invalidate(photoUri);
        }
    }

    /**
     * Returns true only when processGalleryImage finished the copy. A missing source URI or an I/O
     * error is logged and yields false.
     */
    public boolean copyGalleryImage(Activity activity, String imageFileName, Uri imageUri) {

        boolean result = false;
        ParcelFileDescriptor pfd = null;

        try {

            pfd = activity.getContentResolver().openFileDescriptor(imageUri, "r");

            if (pfd != null) {

                try {

                    result = processGalleryImage(pfd, activity, imageFileName);

                } catch (IOException ex) {

                    errorHandler.logException(ex, "ImageFileProcessor.copyGalleryImage()",
                            "Could not create image file, name=%s", imageFileName);
                }
            }

        } catch (FileNotFoundException ex) {

            errorHandler.logException(ex, "ImageFileProcessor.copyGalleryImage()",
                    "File not found, uri=%s", imageUri);
        }

        return result;
    }

    private boolean processGalleryImage(ParcelFileDescriptor pfd, Activity activity, String imageFileName) throws IOException {

        boolean result = false;
        FileDescriptor fd = pfd.getFileDescriptor();

        FileOutputStream appDestStream = null;
        FileInputStream sourceStream = null;
        try {

            // An existing file with this name is deleted and recreated empty before the copy.
            File appImageFile = getImageFile(activity, imageFileName);
            appImageFile = createImageFile(appImageFile);
            Log.d(TAG, String.format("file created %s", appImageFile));

            if (appImageFile == null) return false;

            // false opens the file for overwriting, not appending.
            appDestStream = new FileOutputStream(appImageFile, false);
            sourceStream = new FileInputStream(fd);

            copyFile(sourceStream, appDestStream);

            Uri photoUri = getImageFileUri(activity, imageFileName);

            if (photoUri != null) {
                //Force refresh cache from Picasso in order to get always the latest version of a local picture
                Picasso.with(activity).invalidate(photoUri);
            }

            result = true;

        } catch (IOException ex) {

            errorHandler.logException(ex, "ImageFileProcessor.processGalleryImage()",
                    "Could not create image file, name=%s", imageFileName);

            // Rethrown after logging, so copyGalleryImage logs it a second time and returns false.
            throw ex;

        } finally {

            try {
                if (appDestStream != null) {
                    appDestStream.close();
                }
                if (sourceStream != null) {
                    sourceStream.close();
                }
                // The descriptor is closed here, so callers must not reuse pfd. A failure while
                // closing is only logged and does not change the result.
                pfd.close();
            } catch (IOException ex) {
                errorHandler.logException(
                        ex,
                        "ImageFileProcessor.processGalleryImage()",
                        "ERROR closing source and/or destination streams, name=%s",
                        imageFileName);
            }
        }

        return result;
    }

    /**
     * Deletes any existing file, replaces a plain file that occupies the parent's path, creates
     * the parent directory and then an empty file. Returns null when the final creation fails.
     */
    private File createImageFile(File imageFile) throws IOException {

        if (imageFile.exists()) {
            boolean result = imageFile.delete();
            if (!result) {
                Log.w(TAG, "Could not delete image file");
            }
        }

        if (imageFile.getParentFile().exists() && ! imageFile.getParentFile().isDirectory()) {

            boolean result = imageFile.getParentFile().delete();
            if (!result) {
                Log.d(TAG, "Failed to delete: " + imageFile.getParentFile().toString());
            }
        }

        if (!imageFile.getParentFile().exists()) {

            // mkdir creates only the last level, so this relies on the files directory already
            // existing.
            boolean result = imageFile.getParentFile().mkdir();
            if (result) {
                Log.d(TAG, "directory created: " + imageFile.getParentFile().toString());
            } else {
                Log.d(TAG, "directory creation failed: " + imageFile.getParentFile().toString());
            }
        }

        // createNewFile returns false if the file already exists, for example when the earlier
        // delete failed.
        boolean result = imageFile.createNewFile();
        if (!result) {
            Log.w(TAG, "Could not create image file");
            imageFile = null;
        }

        return imageFile;
    }

    private static File getImageFile(Activity activity, String imageFileName) {

        File storageDir = activity.getFilesDir();

        // Example: getFilesDir()/images/abc.png for the name "abc".
        return new File(storageDir, "images/" + imageFileName + ".png");
    }

    /**
     * Copies tmp_<name> over <name> and then deletes the temporary file. If the temporary file is
     * missing, FileInputStream throws and the method returns false.
     */
    public static boolean restoreOriginalImage(Activity activity, String imageFileName) {

        boolean result = false;

        String imageFileTmp = IMAGE_TMP_PREFIX + imageFileName;

        File tmpFile = getImageFile(activity, imageFileTmp);
        File destFile = getImageFile(activity, imageFileName);

        // try-with-resources closes both streams even when the copy throws.
        try (FileInputStream sourceFile = new FileInputStream(tmpFile);
             FileOutputStream destinationFile = new FileOutputStream(destFile)) {

            copyFile(sourceFile, destinationFile);

            Uri photoUri = getImageFileUri(activity, imageFileName);

            if (photoUri != null) {
                //Force refresh cache from Picasso in order to get always the latest version of a local picture
                Picasso.with(activity).invalidate(photoUri);
            }

            //Remove temp file
            deleteImageFile(activity, imageFileTmp);

            result = true;

        } catch (IOException ex) {

            Log.e(TAG, "error restoring original image: " + ex);
        }

        return result;
    }

    /**
     * Null when the file doesn't exist or getUriForFile throws.
     */
    private static Uri getImageFileUri(Activity activity, String imageFileName) {

        Uri uri = null;

        File imageFile = getImageFile(activity, imageFileName);
        if (imageFile.exists()) {

            try {
                uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, imageFile);
            } catch (Exception ex) {
                Log.e(TAG, "error reading file", ex);
            }
        }

        return uri;
    }

    //Copy a file from source to destination
    public static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {

        // Copies the source's full size into the destination starting at position 0, then closes
        // both channels, so neither stream should be used afterwards.
        FileChannel fromChannel = fromFile.getChannel();
        FileChannel toChannel = toFile.getChannel();

        if(fromChannel != null) {
            toChannel.transferFrom(fromChannel, 0, fromChannel.size());
        }

        if(fromChannel != null) {
            fromChannel.close();
        }

        toChannel.close();
    }

    /**
     * Maps the EXIF orientation to clockwise degrees: flipped variants share the angle of their
     * rotation (TRANSPOSE with 90, FLIP_VERTICAL with 180, TRANSVERSE with 270). Any other value,
     * or any exception while reading or parsing, leaves 0.
     */
    public static int computeRotationAngle(File file) {

        checkUiThread();

        int rotationAngle = 0;
        try {

            Metadata metadata = ImageMetadataReader.readMetadata(file);

            final ExifIFD0Directory directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
            if (directory != null) {
                int orientation = directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                    case ExifInterface.ORIENTATION_UNDEFINED:
                        rotationAngle = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        rotationAngle = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        rotationAngle = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        rotationAngle = 270;
                        break;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error getting image's orientation", ex);
        }

        return rotationAngle;
    }

}
