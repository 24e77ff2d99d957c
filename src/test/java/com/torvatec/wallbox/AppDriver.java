package com.torvatec.wallbox;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torvatec.wallbox.data.WallboxDevice;
import com.torvatec.wallbox.data.WallboxDeviceDAO;
import com.torvatec.wallbox.service.WallboxUdpClient;
import com.torvatec.wallbox.ui.DeviceDiscoveryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

/**
 * Does the host's part for the app under Robolectric, as the phone would: starts the manifest's launcher activity,
 * starts the activities the app asks for and returns their results, runs the main thread while the app talks over
 * UDP, and finds, taps and types into what the screen shows, as a person would.
 */
public class AppDriver {

    /** The wallbox stand-in that stubs/wallbox-netns starts. */
    public static final String WALLBOX_IP = "198.18.0.2";
    public static final String WALLBOX_SERIAL = "18512345";

    /**
     * Started activities, the newest on top; only the top one is resumed, the others are stopped.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * A single pixel is enough: the frame is drawn only to move animations along, and its pixels
     * are never read.
     */
    private final Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

    /** Empties the app's database (it outlives a test: the app keeps it in a static) and, with a name, saves the
     * stand-in under that name, as adding it would. */
    public static WallboxDevice saveWallbox(String name) {
        WallboxApplication.getBriteDatabase().delete("device", null);
        // With a null name the database is only emptied, and null is returned.
        return name == null ? null : save(wallbox(name, WALLBOX_SERIAL, WALLBOX_IP));
    }

    /** A wallbox as adding it would save it (not saved yet). */
    public static WallboxDevice wallbox(String name, String serial, String ip) {
        WallboxDevice device = new WallboxDevice();
        device.setName(name);
        device.setSerial(serial);
        device.setIp(ip);
        device.setFirmware("P30 v 3.05.16 (160610-093142)");
        device.updateLastAccessed();
        return device;
    }

    public static WallboxDevice save(WallboxDevice device) {
        // Blocks until the insert emits, so the row is there before the app reads it.
        WallboxDeviceDAO.insertAsync(device).toBlocking().first();
        return device;
    }

    /** Starts a wallbox stand-in beside the first (stubs/wallbox-netns, namespace name) at 198.18.net.2 with the given
     * stand-in arguments, its log in target/NAME.log; returns once it listens. End it with stop(). */
    public static Process startStandIn(String name, int net, String... args) throws Exception {
        File log = new File("target", name + ".log");
        List<String> command = new ArrayList<>(Collections.singletonList("stubs/wallbox-netns"));
        command.addAll(Arrays.asList(args));
        command.addAll(Arrays.asList("--", "sleep", "300"));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log);
        builder.environment().put("WALLBOX_NS", name);
        builder.environment().put("WALLBOX_NET", "198.18." + net);
        Process standIn = builder.start();
        // Polls every 50 ms until the log says listening; if the process exits first, the loop
        // ends and the ended process is returned.
        while (standIn.isAlive() && !new String(Files.readAllBytes(log.toPath())).contains("listening")) {
            Thread.sleep(50);
        }
        return standIn;
    }

    /** Ends a stand-in of startStandIn; its script removes its namespace. */
    public static void stop(Process standIn) throws InterruptedException {
        // Waits for the exit, so the script has removed its namespace before the test goes on.
        standIn.destroy();
        standIn.waitFor();
    }

    /** Starts the activity the manifest names as MAIN / LAUNCHER. */
    public AppDriver launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(intent);
        return this;
    }

    public Activity top() {
        // Throws NullPointerException before launch(), while the stack is empty.
        return stack.peek().get();
    }

    private void start(Intent intent) throws Exception {
        // Only intents that name a component get here; step() passes over the others.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The old top is paused before the new activity is created and stopped after it resumes,
        // the order of a screen change on a phone.
        if (!stack.isEmpty()) {
            stack.peek().pause();
        }
        // setup() takes the new activity through create, start, resume and visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (!stack.isEmpty()) {
            stack.peek().stop();
        }
        stack.push(controller);
    }

    /** Runs the main thread for a while, starting and finishing activities as the app asks. */
    public void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // do-while, so even run(0) takes one step.
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    private void step() throws Exception {
        // Runs the main looper's ready tasks first, so the drawing and checks below see their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
        Activity top = top();
        top.getWindow().getDecorView().draw(frame); // as the phone draws its frames: the drawer slides, animations run
        ShadowActivity shadow = shadowOf(top);
        // Peeked first: an intent is taken off the queue only when it names a component; one
        // without a component is never started.
        Intent next = shadow.peekNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            start(shadow.getNextStartedActivity());
        } else if (top.isFinishing() && stack.size() > 1) {
            // As on a phone: the finishing activity pauses, the one below gets its result,
            // restarts and resumes, and only then is the finished one stopped and destroyed.
            ActivityController<? extends Activity> finished = stack.pop();
            finished.pause();
            // shadow is the finished activity's, so the result code and data are the ones it set.
            shadowOf(top()).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            stack.peek().restart().resume();
            finished.stop().destroy();
        }
        // Sleeps 20 ms and then moves the looper's clock by 20 ms, so the app's delays and the
        // wallbox's real replies keep the same pace.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the app's clock follows the real one
    }

    /** Runs the main thread until the condition holds; fails after 20 s. */
    public <T> T await(String what, Supplier<T> found) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        T value;
        // Null and Boolean.FALSE both mean not yet; any other value, such as a found view, ends
        // the wait and is returned.
        while ((value = found.get()) == null || Boolean.FALSE.equals(value)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; the screen shows:\n" + screenText());
            }
            step();
        }
        return value;
    }

    /** Waits, as a person would, until device discovery has ended: its list or Retry shows, and its broadcast is
     * done (the UDP client's single send thread, which the broadcast holds for a while, is free again). */
    public void awaitDiscoveryEnded() throws Exception {
        await("the end of device discovery", () -> top() instanceof DeviceDiscoveryActivity
                && (findText("Charging device") != null || findText("Retry") != null));
        ((ExecutorService) ReflectionHelpers.getStaticField(WallboxUdpClient.class, "threadPool")).submit(() -> null).get();
    }

    /** The showing dialog's view tree, or else the top activity's. */
    public View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so only a showing dialog counts.
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    /** The shown view whose text (or, for an image, its description) is or starts with the given text, or null;
     * "@name" finds the view with id name. */
    public View findText(String text) {
        if (text.startsWith("@")) {
            View view = screen().findViewById(top().getResources().getIdentifier(text.substring(1), "id", top().getPackageName()));
            // A view that is found but not shown counts as not found.
            return view != null && view.isShown() ? view : null;
        }
        return findText(screen(), text);
    }

    private static View findText(View view, String text) {
        // A hidden view hides its whole subtree, so the search does not descend into it.
        if (!view.isShown()) {
            return null;
        }
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        // A prefix match: the first match in depth-first order wins, a parent's description before
        // its children.
        if (shown != null && shown.toString().startsWith(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the text shows and is enabled, then taps it (or its clickable parent, as a finger would). */
    public void tap(String text) throws Exception {
        press(text, false);
    }

    /** As tap, with a long press. */
    public void hold(String text) throws Exception {
        press(text, true);
    }

    private void press(String text, boolean hold) throws Exception {
        View view = await(text, () -> {
            View found = findText(text);
            return found != null && found.isEnabled() ? found : null;
        });
        // Climbs to the nearest ancestor that takes the press; if there is none, the root view is
        // pressed.
        while (!(hold ? view.isLongClickable() : view.isClickable()) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (hold) {
            view.performLongClick();
        } else {
            view.performClick();
        }
        // One step lets the press take effect, such as a started activity, before the caller
        // looks.
        step();
    }

    /** Types the text into the first text field on the screen. */
    public void type(String text) throws Exception {
        EditText field = await("a text field", () -> findEditText(screen()));
        // Replaces the field's text, so a second type() overwrites the first.
        field.setText(text);
        step();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts the screen shows, one line each, the showing dialog's after the activity's. */
    public String screenText() {
        StringBuilder text = new StringBuilder(top().getClass().getSimpleName()).append('\n');
        appendText(top().getWindow().getDecorView(), text);
        // Compared by identity: screen() returns the activity's own decor view when no dialog
        // shows.
        if (screen() != top().getWindow().getDecorView()) {
            text.append("-- dialog --\n");
            appendText(screen(), text);
        }
        return text.toString();
    }

    private static void appendText(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so the dump has no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append(view.isEnabled() ? "" : " (disabled)").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
