/*
 * Checks how ImageFileProcessor reads a photo's EXIF orientation to get the angle that turns it
 * upright, and that a gallery picture which cannot be opened is not stored.
 */
package com.torvatec.wallbox.utils;

import static com.torvatec.wallbox.PictureJobTest.exif;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ImageFileProcessorTest {

    @Test
    public void photoIsTurnedBackAsItsExifSaysTheCameraWasHeld() throws IOException {
        // Orientation values 1, 3, 6 and 8 must give 0, 180, 90 and 270 degrees.
        assertEquals(0, rotation(exif(1)));
        assertEquals(180, rotation(exif(3)));
        assertEquals(90, rotation(exif(6)));
        assertEquals(270, rotation(exif(8)));
        assertEquals("no EXIF", 0, rotation(new byte[] {(byte) 0xFF, (byte) 0xD8}));
        // A file without EXIF, or one that doesn't exist, gives 0 rather than an error.
        assertEquals("no file", 0, ImageFileProcessor.computeRotationAngle(new File("missing.png")));
    }

    @Test
    public void galleryPictureThatCannotBeOpenedIsNotStored() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        File gone = new File(activity.getCacheDir(), "deleted-from-gallery.png");
        // The URI points at a file never created, so the copy reports false and no image is
        // written under the files directory.
        assertFalse(new ImageFileProcessor().copyGalleryImage(activity, "18512345-image", Uri.fromFile(gone)));
        assertFalse(new File(activity.getFilesDir(), "images/18512345-image.png").exists());
    }

    private static int rotation(byte[] photo) throws IOException {
        // Every call overwrites the same cache file, writing the given bytes and then two closing
        // bytes.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo);
            out.write(0xFF);
            out.write(0xD9);
        }
        return ImageFileProcessor.computeRotationAngle(file);
    }
}
