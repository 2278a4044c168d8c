/*
 * Runs one Robolectric test as a program. main hands the start method to JUnit, and start brings
 * ThreeKCActivity up step by step. It prints the main layout before and after the update check,
 * each dialog shown, and the engine calls logged. screen and describe each turn a layout or a
 * dialog into one line of text. The exit status is 0 only when the test passed.
 */
package com.lanmerix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanmerix.threekc.alipay.R;
import com.lanmerix.threekc.alipay.ThreeKCActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import updateserver.UpdateServer;

/**
 * The start: does Android's part under Robolectric and no more. It starts the update-server
 * stand-in, launches ThreeKCActivity as the launcher does, runs the main looper until the update
 * check has answered, and prints what the screen shows and the calls that the engine stand-in
 * received. System properties set the server's update.lowest, update.newest and update.message,
 * and device.locale (Robolectric qualifiers such as zh-rCN or en-rUS).
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    public static void main(String[] args) {
        // Request.method runs start alone, and failures are printed as traces to stderr instead of
        // being thrown.
        Result result = new JUnitCore().run(Request.method(StartGame.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // ENGINE_LOG must be set, since Paths.get throws on null, and any earlier file at that
        // path is removed before the run.
        Files.deleteIfExists(Paths.get(System.getenv("ENGINE_LOG")));
        // Integer.getInteger returns null for an unset property, which fails when it is unboxed
        // into the int parameters, so update.lowest and update.newest must both be set and
        // numeric.
        UpdateServer server = new UpdateServer(Integer.getInteger("update.lowest"),
                Integer.getInteger("update.newest"), System.getProperty("update.message"));
        // The qualifiers are set before the activity is built, so it is created in that locale.
        RuntimeEnvironment.setQualifiers(System.getProperty("device.locale"));
        // Only onCreate has run at this point, so the splash line shows the layout before start
        // and resume.
        ActivityController<ThreeKCActivity> controller = Game.build(null).create();
        ThreeKCActivity activity = controller.get();
        System.out.println("Started " + activity.getClass().getSimpleName() + " in "
                + activity.getApplication().getClass().getSimpleName());
        System.out.println("Splash: " + screen(activity));
        controller.start().postCreate(null).resume().visible().topActivityResumed(true).windowFocusChanged(true);

        // ProgressDialog extends AlertDialog, so without the exclusion the loading dialog alone
        // would end the wait. The wait ends only on the game view or on a real update dialog.
        Game.until(() -> Game.gameView(activity) != null
                || Game.showingDialog() instanceof AlertDialog && !(Game.showingDialog() instanceof ProgressDialog));
        System.out.println("After the update check:");
        // getShownDialogs keeps dismissed dialogs too, so each one is listed with its state.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("  " + describe(dialog));
        }
        System.out.println("  " + screen(activity));
        System.out.println("The engine received:");
        for (String call : Game.engine()) {
            System.out.println("  " + call);
        }
        // Stopping frees loopback port 443, which the server bound.
        server.stop();
    }

    private static String screen(ThreeKCActivity activity) {
        ViewGroup main = activity.findViewById(R.id.mainLayout);
        StringBuilder views = new StringBuilder("mainLayout holds");
        for (int i = 0; i < main.getChildCount(); i++) {
            View view = main.getChildAt(i);
            views.append(' ').append(view.getClass().getSimpleName());
            // A view without an id is named by its class only, since looking up an entry name for
            // NO_ID would throw Resources.NotFoundException.
            if (view.getId() != View.NO_ID) {
                views.append(" (").append(activity.getResources().getResourceEntryName(view.getId())).append(')');
            }
        }
        return views.toString();
    }

    private static String describe(Dialog dialog) {
        // Each dialog passed in must be an AlertDialog, ProgressDialog included, for this extract
        // and the cast below to work. An example of the result is "AlertDialog, showing: [title]
        // message [A] [B]".
        ShadowAlertDialog shadow = Shadow.extract(dialog);
        StringBuilder text = new StringBuilder(dialog.getClass().getSimpleName()
                + (dialog.isShowing() ? ", showing: " : ", dismissed: "));
        // A null or empty title is left out, brackets included.
        if (shadow.getTitle() != null && shadow.getTitle().length() > 0) {
            text.append('[').append(shadow.getTitle()).append("] ");
        }
        text.append(shadow.getMessage());
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = ((AlertDialog) dialog).getButton(which);
            // Only the positive and negative buttons that exist and are visible are added, in that
            // order, so a dialog with one button shows only that one.
            if (button != null && button.getVisibility() == View.VISIBLE) {
                text.append(" [").append(button.getText()).append(']');
            }
        }
        return text.toString();
    }
}
