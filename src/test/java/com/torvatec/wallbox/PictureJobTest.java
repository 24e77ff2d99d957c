/*
 * Checks the device picture flow through AppDriver and Robolectric shadows. Tapping the picture
 * opens a list dialog, one of its items starts the gallery or the camera, and answer plays back
 * the host's result through the activity lifecycle. The chosen or captured image must land in
 * files/images under the wallbox serial and show on the charging screen, in the drawer header and
 * in the drawer's device list. shows() tells it from the default image by drawing it. A tmp_ file
 * exists only while a photo is being taken.
 */
package com.torvatec.wallbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

/** The device picture, chosen from the gallery or taken with the camera, shown on the charging screen and in
 * the drawer, stored per serial under files/images, deleted on request. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureJobTest {

    /**
     * Set by start() in each test; stored, shows, tapItem and answer all reach the top activity
     * through it.
     */
    private AppDriver app;

    /** FileProvider keeps the roots it found in a static, and each Robolectric test has another files dir. */
    @Before
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Gallery path: a magenta PNG in the cache dir is handed back as the picked file. It is stored
     * under the serial, shown in all three places, and removed again by Delete current photo.
     */
    @Test
    public void chosenPictureIsStoredAndShownUntilDeleted() throws Exception {
        start();
        File gallery = new File(app.top().getCacheDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(gallery)) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.tap("@device_image");
        tapItem("Choose existing photo");
        // answer both delivers the result and returns the intent the app started, so this one line
        // also checks that the app asked with ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery))).getAction());
        app.await("the picture on the charging screen and in the drawer", () -> shows(R.id.device_image) && shows(R.id.nav_device_image));
        assertTrue(stored("").exists());
        DrawerJobTest.openDrawer(app);
        app.tap("@nav_header_container");
        app.await("the picture in the drawer's device list", () -> shows(R.id.drawer_device_image));
        // Back closes the drawer opened above before the picture dialog is used again.
        app.top().onBackPressed();
        DrawerJobTest.awaitDrawerClosed(app);

        app.tap("@device_image");
        tapItem("Delete current photo");
        app.await("the default picture again", () -> !shows(R.id.device_image) && !shows(R.id.nav_device_image));
        assertFalse(stored("").exists());
    }

    /**
     * Camera path: Take photo creates the tmp_ file at once and a cancel deletes it. A second try
     * writes a JPEG with EXIF orientation 6 to the app's output URI and expects the stored picture
     * shown rotated 90 degrees.
     */
    @Test
    public void photoIsStoredAndShownTurnedAsTheCameraWasHeld() throws Exception {
        start();
        app.tap("@device_image");
        tapItem("Take photo");
        assertTrue(stored("tmp_").exists());
        answer(Activity.RESULT_CANCELED, null);
        assertFalse("a cancelled photo leaves no file", stored("tmp_").exists());

        app.tap("@device_image");
        tapItem("Take photo");
        // peek, not get, leaves the started intent queued for answer to consume and reply to.
        Intent camera = shadowOf(app.top()).peekNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        ParcelFileDescriptor output = app.top().getContentResolver().openFileDescriptor(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "w");
        try (OutputStream out = new FileOutputStream(output.getFileDescriptor())) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            picture().compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
            out.write(exif(6)); // taken with the phone turned a quarter
            // exif(6) already forms the start of the file, so the compressed JPEG is written
            // without its own first two bytes.
            out.write(jpeg.toByteArray(), 2, jpeg.size() - 2);
        }
        answer(Activity.RESULT_OK, null);
        ImageView image = (ImageView) app.top().findViewById(R.id.device_image);
        app.await("the photo turned upright on the charging screen and in the drawer",
                () -> shows(R.id.device_image) && image.getRotation() == 90 && shows(R.id.nav_device_image));
        assertTrue(stored("").exists());
        // Once the result is handled, the temporary capture file must be gone and only the stored
        // picture left.
        assertFalse(stored("tmp_").exists());
    }

    /**
     * Saves a named wallbox so launch goes to the charging screen, and reports the camera feature
     * on the package manager before launching.
     */
    private void start() throws Exception {
        AppDriver.saveWallbox("Garage");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        app = new AppDriver().launch();
        app.await("the charging screen", () -> app.findText("Set rate"));
    }

    /**
     * With prefix "" this is the stored picture, with "tmp_" the camera's temporary file, e.g.
     * files/images/tmp_<serial>-image.png.
     */
    private File stored(String prefix) {
        return new File(app.top().getFilesDir(), "images/" + prefix + AppDriver.WALLBOX_SERIAL + "-image.png");
    }

    /**
     * A 64 by 64 all-magenta bitmap, a colour shows() can tell apart from the default image.
     */
    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        return bitmap;
    }

    /** The start of a JPEG file whose EXIF says how the camera was held (1 upright, 6 turned a quarter...). */
    public static byte[] exif(int orientation) {
        return new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42,
                0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0};
    }

    /** Whether the image view shows the magenta picture (not the default wallbox image), its corners only slightly
     * rounded. */
    private boolean shows(int id) {
        // A null drawable means nothing is set, so it counts as not showing the picture.
        Drawable drawable = ((ImageView) app.top().findViewById(id)).getDrawable();
        if (drawable == null) {
            return false;
        }
        // Drawing into a 32 by 32 bitmap samples the drawable. The centre at 16,16 must be
        // strongly red and blue with little green. The pixel at 3,3 near the corner must be mostly
        // opaque, which fails if rounding cuts the corner away.
        Bitmap drawn = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 32, 32);
        drawable.draw(new Canvas(drawn));
        int centre = drawn.getPixel(16, 16);
        return Color.red(centre) > 200 && Color.green(centre) < 60 && Color.blue(centre) > 200 && Color.alpha(drawn.getPixel(3, 3)) > 200;
    }

    /** Taps the item of the showing list dialog, as a finger would. */
    private void tapItem(String text) throws Exception {
        // The item is a child of the dialog's ListView, so its position and adapter id are looked
        // up to make the same click the list itself would make.
        View item = app.await(text, () -> app.findText(text));
        ListView list = (ListView) item.getParent();
        int position = list.getPositionForView(item);
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        // A short run lets the app act on the click, such as starting the camera or the gallery.
        app.run(100);
    }

    /** Answers the camera or gallery the app started, as the host does: the app's activity pauses and stops, then
     * gets the result and comes back. */
    private Intent answer(int resultCode, Intent data) throws Exception {
        Activity activity = app.top();
        // getNextStartedActivity removes the intent from the queue, so each started activity is
        // answered once.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(activity);
        host.callActivityOnStop(activity);
        // The result arrives between stop and restart, as when the app comes back from the other
        // app.
        shadowOf(activity).receiveResult(asked, resultCode, data);
        host.callActivityOnRestart(activity);
        host.callActivityOnStart(activity);
        host.callActivityOnResume(activity);
        app.run(100);
        return asked;
    }
}
