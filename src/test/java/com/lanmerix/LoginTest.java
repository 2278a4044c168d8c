/*
 * Checks the Alipay sign-in flow from ThreeKCActivity: the first login opens LoginActivity, a
 * success is relayed to the engine and saved encoded in the SanguoCache preferences, later logins
 * reuse it while the saved device info matches, switching account forgets it, and quitting asks
 * first.
 */
package com.lanmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanmerix.threekc.alipay.LoginActivity;
import com.lanmerix.threekc.alipay.R;
import com.lanmerix.threekc.alipay.ThreeKCActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Thirty-two digits, the same shape the first test expects of a real open id.
     */
    private static final String OPEN_ID = "20880123456789012345678901234567";

    /**
     * getNextStartedActivity takes the intent off the queue, so each call sees only what this
     * AlipayLogin started; false means no activity, or a different one, was started.
     */
    private static boolean opensLoginScreen(ThreeKCActivity activity) {
        activity.AlipayLogin();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
    }

    @Test
    public void loginSignsInWithAlipayOnceAndThenUsesTheSavedLoginOnThisDeviceOnly() throws Exception {
        ThreeKCActivity activity = Game.play();
        activity.AlipayLogin();
        Intent login = shadowOf(activity).getNextStartedActivity();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        int mark = Game.engine().size();
        screen.findViewById(R.id.btnLogin).performClick();
        Game.until(() -> screen.isFinishing());

        // The open id arrives as the argument of SetDeviceInfo, so it is cut out from between the
        // parentheses.
        Game.until(() -> Game.engineSince(mark).stream().anyMatch(call -> call.startsWith("SetDeviceInfo(")));
        String call = Game.engineSince(mark).stream().filter(line -> line.startsWith("SetDeviceInfo(")).findFirst().get();
        String openId = call.substring("SetDeviceInfo(".length(), call.length() - 1);
        assertTrue(openId, openId.matches("[0-9]{32,}"));
        SharedPreferences saved = activity.getSharedPreferences("SanguoCache", Activity.MODE_PRIVATE);
        // Stored under data encoded rather than as the plain id, and nativeStringDe must turn it
        // back into that id.
        assertNotEquals(openId, saved.getString("data", ""));
        assertEquals(openId, ThreeKCActivity.nativeStringDe(saved.getString("data", "")));

        int again = Game.engine().size();
        // With the saved login in place, AlipayLogin starts no screen and sends SetDeviceInfo
        // again with the same id.
        assertFalse(opensLoginScreen(activity));
        Game.awaitEngine(again, "SetDeviceInfo(" + openId + ")");

        // Replacing the encoded info entry with another device's value makes the saved login no
        // longer count.
        saved.edit().putString("info", ThreeKCActivity.nativeStringEn("another device")).commit();
        assertTrue(opensLoginScreen(activity));
    }

    @Test
    public void switchAccountForgetsTheSavedLogin() throws Exception {
        ThreeKCActivity activity = Game.play();
        ThreeKCActivity.AlipayLoginSuccess(OPEN_ID);
        assertFalse(opensLoginScreen(activity));

        activity.AlipaySwitchAccount();
        assertTrue(opensLoginScreen(activity));
    }

    @Test
    public void quitAsksAndOnlyConfirmFinishesTheGame() throws Exception {
        ThreeKCActivity activity = Game.play();
        activity.AlipayQuit();
        Game.until(() -> Game.showingDialog() != null);
        AlertDialog dialog = (AlertDialog) Game.showingDialog();
        assertEquals("确定要退出吗？", shadowOf(dialog).getMessage());
        // The negative button only closes the dialog; the game keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.until(() -> Game.showingDialog() == null);
        assertFalse(activity.isFinishing());

        activity.AlipayQuit();
        Game.until(() -> Game.showingDialog() != null);
        ((AlertDialog) Game.showingDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.until(() -> activity.isFinishing());
        assertNull(Game.showingDialog());
    }
}
