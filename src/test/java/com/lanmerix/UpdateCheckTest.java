/*
 * Tests ThreeKCActivity's startup update check against the local update server through Game's
 * helpers. No update starts the game view, and a found update shows a dialog whose cancel starts
 * the game. A forced update offers only update and quit, and a server that doesn't answer still
 * lets the game start. Tests that replace or stop the server start the normal one again in
 * finally, so later tests find it answering.
 */
package com.lanmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lanmerix.threekc.alipay.R;
import com.lanmerix.threekc.alipay.ThreeKCActivity;
import com.lanmerix.threekc.alipay.ecGLSurfaceView;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private static AlertDialog awaitUpdateDialog(String message) {
        // ProgressDialog is an AlertDialog, so it is excluded to keep the loading dialog from
        // ending the wait.
        Game.until(() -> Game.showingDialog() instanceof AlertDialog && !(Game.showingDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) Game.showingDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle());
        assertEquals(message, shadowOf(dialog).getMessage());
        return dialog;
    }

    @Test
    public void noNewUpdateStartsTheGameViewAndHidesTheLoadingDialog() throws Exception {
        ThreeKCActivity activity = Game.play();

        ViewGroup main = activity.findViewById(R.id.mainLayout);
        // Counting the GL views, instead of just finding one, checks that exactly one was added to
        // mainLayout.
        int glViews = 0;
        for (int i = 0; i < main.getChildCount(); i++) {
            glViews += main.getChildAt(i) instanceof ecGLSurfaceView ? 1 : 0;
        }
        assertEquals(1, glViews);
        // The static mGLView must be the very view that the layout holds.
        assertEquals(Game.gameView(activity), ThreeKCActivity.mGLView);
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The first dialog shown is the loading dialog, and getShownDialogs keeps it after
        // dismissal, so isShowing can confirm that it was hidden.
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertEquals("正在检查更新.....", shadowOf((ProgressDialog) loading).getMessage());
        assertFalse(loading.isShowing());
    }

    @Test
    public void foundUpdateShowsTheMessageAndCancelStartsTheGame() throws Exception {
        Game.startServer();
        ThreeKCActivity activity = Game.launch(Game.MAY_UPDATE).get();
        AlertDialog dialog = awaitUpdateDialog(Game.MESSAGE);
        assertEquals("更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // While the update dialog is up, no game view exists yet.
        assertNull(Game.gameView(activity));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.until(() -> Game.gameView(activity) != null);
    }

    @Test
    public void forceUpdateOffersOnlyUpdateAndQuitAndUpdateOpensTheWebsite() throws Exception {
        Game.startServer();
        ThreeKCActivity activity = Game.launch(Game.MUST_UPDATE).get();
        AlertDialog dialog = awaitUpdateDialog(Game.MESSAGE);
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        // 更新 opens the website and then ends the process; the exit is stopped here.
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows every other check, including putting the previous manager back in
        // finally, so that only exit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the work the click posted, and the exit refused there
            // surfaces as the SecurityException caught below.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://updates.example/EW5", opened.getDataString());
        // After update is chosen, the game view is still absent.
        assertNull(Game.gameView(activity));
    }

    @Test
    public void forceUpdateShowsAMessageWithColonsWholeThoughItsVersionIsNoNumber() throws Exception {
        Game.stopServer();
        // This server answers every version code with the same fixed line, whatever its
        // constructor arguments.
        Game.server = new UpdateServer(Game.MAY_UPDATE, Game.NEWEST, "") {
            @Override
            protected String answer(int versionCode) {
                return "forceUpdate:更新内容: 修复卡顿:3.0";
            }
        };
        try {
            Game.launch(Game.MUST_UPDATE).get();
            // The expected message is the text between the first and the last colon, so colons
            // inside the message are kept. The trailing 3.0 is not an integer, yet it still
            // doesn't stop the forced-update dialog.
            AlertDialog dialog = awaitUpdateDialog("更新内容: 修复卡顿");
            assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        } finally {
            Game.stopServer();
            Game.startServer();
        }
    }

    @Test
    public void withNoServerAnsweringTheGameStartsAllTheSame() throws Exception {
        // With the server stopped, nothing answers the check, and the game view still appears even
        // for a MUST_UPDATE launch.
        Game.stopServer();
        try {
            ThreeKCActivity activity = Game.launch(Game.MUST_UPDATE).get();
            Game.until(() -> Game.gameView(activity) != null);
            assertNotNull(ThreeKCActivity.mGLView);
        } finally {
            Game.startServer();
        }
    }
}
