package com.lanmerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.lanmerix.lib.ecNative;
import com.lanmerix.threekc.alipay.R;
import com.lanmerix.threekc.alipay.ThreeKCActivity;
import com.lanmerix.threekc.alipay.ecGLSurfaceView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import updateserver.UpdateServer;

/**
 * Starts the game as Android does, under Robolectric, and reads the engine stand-in's record
 * (the file that ENGINE_LOG names).
 */
final class Game {

    /** The update server's settings for the tests: version 1 must update, 2 may, 3 is newest. */
    static final int MUST_UPDATE = 1, MAY_UPDATE = 2, NEWEST = 3;
    static final String MESSAGE = "新版本已经发布，请更新";

    static UpdateServer server;

    private Game() {
    }

    /**
     * One server serves every test in the JVM until stopServer; later calls keep the first one.
     */
    static void startServer() throws Exception {
        if (server == null) {
            server = new UpdateServer(MAY_UPDATE, NEWEST, MESSAGE);
        }
    }

    static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Builds ThreeKCActivity from the launcher's intent, the installed version code set to
     * versionCode unless that is null.
     */
    static ActivityController<ThreeKCActivity> build(Integer versionCode) {
        Context app = RuntimeEnvironment.getApplication();
        if (versionCode != null) {
            // Changes the shadow package info in place, and ecApk.getVersionCode then reads this
            // value.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
        }
        // mGLView is static, so it is cleared here and the launch starts without an earlier
        // activity's view.
        ThreeKCActivity.mGLView = null;
        // Forgets earlier dialogs, so showingDialog sees only the ones from this launch.
        ShadowDialog.reset();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(ThreeKCActivity.class, launcher);
    }

    /** Launches ThreeKCActivity as Android does, up to resumed, visible and focused. */
    static ActivityController<ThreeKCActivity> launch(Integer versionCode) {
        // Focus is given explicitly, because setup() alone stops at resumed.
        return build(versionCode).setup().windowFocusChanged(true);
    }

    /** Launches the newest version and waits for the game view. */
    static ThreeKCActivity play() throws Exception {
        startServer();
        ThreeKCActivity activity = launch(NEWEST).get();
        until(() -> gameView(activity) != null);
        return activity;
    }

    /** The GL view in the activity's mainLayout, or null. */
    static ecGLSurfaceView gameView(ThreeKCActivity activity) {
        ViewGroup main = activity.findViewById(R.id.mainLayout);
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof ecGLSurfaceView) {
                return (ecGLSurfaceView) main.getChildAt(i);
            }
        }
        return null;
    }

    /** The sound pool of the game's ecSound, which ecNative holds. */
    static SoundPoolRecorder soundPool() {
        // Both fields are read by name, so renaming mSound or mSoundPool breaks this. extract
        // yields the SoundPoolRecorder shadow.
        Object sound = ReflectionHelpers.getStaticField(ecNative.class, "mSound");
        return Shadow.extract(ReflectionHelpers.getField(sound, "mSoundPool"));
    }

    /** The dialog shown last, if it is still showing. */
    static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Runs the main looper, as time goes by, until done holds; fails after 20 seconds. */
    static void until(BooleanSupplier done) {
        // The limit is wall-clock time, not the looper's fake time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // idleFor moves the fake clock 10 ms and runs what falls due. The real sleep lets
            // worker threads finish their SDK calls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever was posted in the same step that made done hold.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine's record so far, one call a line. */
    static List<String> engine() {
        // ENGINE_LOG must be set. Until the first call the file may not exist, which reads as no
        // calls.
        Path log = Paths.get(System.getenv("ENGINE_LOG"));
        try {
            return Files.exists(log) ? Files.readAllLines(log) : Collections.emptyList();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The calls that the engine received after the first {@code mark} lines. */
    static List<String> engineSince(int mark) {
        List<String> lines = engine();
        // min keeps a mark past the record's end from throwing; it then gives an empty list.
        return lines.subList(Math.min(mark, lines.size()), lines.size());
    }

    /** Waits until the engine has received call after the first {@code mark} lines. */
    static void awaitEngine(int mark, String call) {
        until(() -> engineSince(mark).contains(call));
    }
}
