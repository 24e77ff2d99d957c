package com.torvatec.wallbox;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The README's start command (not part of the test run): Robolectric, as the phone, starts the app from its
 * manifest's launcher activity and lets it run against the wallbox stand-in, then prints what the screen shows and
 * saves a picture of it to target/screen.png. The app's data (database, pictures) is kept in target/app-data from one
 * start to the next, as a phone keeps it. -Dsteps="tap:Charging device|type:Garage|tap:Done" does what a person
 * would do on the screen, in order (hold: presses long, see: waits until the text shows); -Dseconds=N (default 8) is
 * how long the app runs after them.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Relative to the working directory, so it persists between runs of the command.
     */
    private static final Path SAVED = Paths.get("target", "app-data");

    @Test
    public void start() throws Exception {
        Path data = RuntimeEnvironment.getApplication().getDataDir().toPath();
        // Copied before launch, so the app opens the saved database and pictures.
        copy(SAVED, data);
        AppDriver app = new AppDriver().launch();
        app.run(3000);
        // Without steps, "" splits to one empty string that matches no prefix, so nothing runs;
        // unknown prefixes are skipped too.
        for (String step : System.getProperty("steps", "").split("\\|")) {
            if (step.startsWith("tap:")) {
                app.tap(step.substring(4));
            } else if (step.startsWith("type:")) {
                app.type(step.substring(5));
            } else if (step.startsWith("hold:")) {
                app.hold(step.substring(5));
            } else if (step.startsWith("see:")) {
                app.await(step.substring(4), () -> app.findText(step.substring(4)));
            }
        }
        // Defaults to 8000 ms; a value that isn't a number also falls back to 8.
        app.run(1000L * Integer.getInteger("seconds", 8));
        System.out.println("==== the screen shows:\n" + app.screenText() + "====");
        View screen = app.screen();
        // createBitmap throws if the screen has not been laid out to a non-zero size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Closed first, so the copy gets the database as written, not a file still open.
        WallboxApplication.getSqlOpenHelper().close();
        copy(data, SAVED);
    }

    private static void copy(Path from, Path to) throws Exception {
        // On the first run nothing is saved yet, so nothing is copied.
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk visits a directory before its contents, so directories exist before files
            // are copied into them.
            for (Path file : (Iterable<Path>) files::iterator) {
                // Resolved by string, since resolving a Path from another file system throws.
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    // Existing files are overwritten; files missing from the source are not
                    // deleted from the target.
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
