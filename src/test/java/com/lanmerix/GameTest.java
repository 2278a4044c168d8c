package com.lanmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lanmerix.threekc.alipay.R;
import com.lanmerix.threekc.alipay.ThreeKCActivity;
import com.lanmerix.threekc.alipay.ecGLSurfaceView;
import com.lanmerix.threekc.alipay.ecRender;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Builds a touch with one pointer per x,y pair, with ids counting up from 0; an odd count of
     * values drops the last one.
     */
    private static MotionEvent touch(int action, float... xy) {
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngineOnTheGlThread() throws Exception {
        ecGLSurfaceView view = Game.gameView(Game.play());
        int mark = Game.engine().size();
        // Pointer index 1 shifted into the action bits, so POINTER_DOWN and POINTER_UP below name
        // the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        // A move with two fingers is expected as one type-2 call per pointer, in pointer order.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 30, 40));
        // Only the pointer that the action names is sent, here the second one at 50,60, with last
        // 0 since a finger is already down.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 11, 21, 50, 60));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 11, 21, 52, 62));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 70, 80));
        // Cancel is expected as an up, type 1.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 71, 81));

        // Waits for the last expected call first, since the calls arrive from another thread; only
        // then is the whole list compared.
        Game.awaitEngine(mark, "onTouch(1,71,81,0)");
        assertEquals(Arrays.asList("onTouch(0,10,20,1)", "onTouch(2,11,21,0)", "onTouch(2,30,40,0)",
                "onTouch(0,50,60,0)", "onTouch(1,52,62,0)", "onTouch(1,12,22,0)",
                "onTouch(0,70,80,1)", "onTouch(1,71,81,0)"), Game.engineSince(mark));
    }

    @Test
    public void backGoesToTheEngineOnlyOnceTheGameViewExistsAndLongPressIsConsumed() throws Exception {
        Game.startServer();
        ThreeKCActivity activity = Game.launch(Game.MAY_UPDATE).get();
        // Version 2 may update, so the update dialog shows before any game view exists, and back
        // at that point is consumed without reaching the engine.
        Game.until(() -> Game.showingDialog() instanceof AlertDialog);
        int mark = Game.engine().size();
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));

        ((AlertDialog) Game.showingDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.until(() -> Game.gameView(activity) != null);
        // After the dialog's negative button the game view appears; a long-press back is consumed
        // too but sent nowhere, and the plain back that follows is the one DeviceBackKey counted
        // below.
        KeyEvent longPress = new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS);
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, longPress));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));

        Game.awaitEngine(mark, "DeviceBackKey()");
        assertEquals(1, Collections.frequency(Game.engineSince(mark), "DeviceBackKey()"));
    }

    @Test
    public void pauseAndResumeReachTheEngineAndTheSoundsAndFramesOnlyWhileRunning() throws Exception {
        Game.startServer();
        ActivityController<ThreeKCActivity> controller = Game.launch(Game.NEWEST);
        Game.until(() -> Game.gameView(controller.get()) != null);
        SoundPoolRecorder pool = Game.soundPool();
        int mark = Game.engine().size();

        controller.pause();
        Game.awaitEngine(mark, "nativePause()");
        assertFalse(ecRender.isAppRunning);
        // Drawn while paused, this frame must leave no nativeRender in the record; the one after
        // resume must add exactly one.
        new ecRender().onDrawFrame(null);
        controller.resume();
        Game.awaitEngine(mark, "nativeResume()");
        assertTrue(ecRender.isAppRunning);
        new ecRender().onDrawFrame(null);

        assertEquals(Arrays.asList("nativePause()", "nativeResume()", "nativeRender()"), Game.engineSince(mark));
        // The pool is read after launch but its list holds every call since the pool was made, so
        // exactly these two show that nothing else touched it.
        assertEquals(Arrays.asList("autoPause()", "autoResume()"), pool.calls);
    }

    @Test
    public void inventoryIsSentInItsXmlEnvelope() throws Exception {
        Game.play();
        int mark = Game.engine().size();
        // The purchase data goes into PurchaseData and the signature into SignatureData, with the
        // & inside the data left as it is.
        ThreeKCActivity.ResInventory(2, 5, "{\"orderId\":\"a&b\"}", "c2ln");
        Game.awaitEngine(mark, "PurchaseInventory(2,5,<root><PurchaseData>{\"orderId\":\"a&b\"}</PurchaseData>"
                + "<SignatureData>c2ln</SignatureData></root>)");
    }

    @Test
    public void eachTextChangeOfTheEditBoxReachesTheEngine() throws Exception {
        ThreeKCActivity activity = Game.play();
        int mark = Game.engine().size();
        // Opened through reflection with empty text; afterwards setText and append must each send
        // the box's whole text, 刘备 then 刘备关羽.
        ReflectionHelpers.callInstanceMethod(activity, "ChangeKeybordState",
                ReflectionHelpers.ClassParameter.from(String.class, ""));
        EditText input = activity.findViewById(R.id.editText1);
        input.setText("刘备");
        Game.awaitEngine(mark, "EditBoxChanged(刘备)");
        input.append("关羽");
        Game.awaitEngine(mark, "EditBoxChanged(刘备关羽)");
    }

    @Test
    public void googleLoginIsRelayedToTheEngine() throws Exception {
        Game.play();
        int mark = Game.engine().size();
        ThreeKCActivity.GoogleLogin("player-7");
        Game.awaitEngine(mark, "GoogleRecive(player-7)");
    }

    @Test
    public void complainAndErrorDialogShowTheirTexts() throws Exception {
        ThreeKCActivity activity = Game.play();
        activity.complain("提示", "网络不稳定");
        AlertDialog complaint = (AlertDialog) Game.showingDialog();
        assertEquals("提示", shadowOf(complaint).getTitle());
        assertEquals("网络不稳定", shadowOf(complaint).getMessage());

        // ErrorDialog supplies its own title 警告 and an OK button, unlike complain, which takes the
        // title it is given.
        activity.ErrorDialog("数据损坏");
        AlertDialog error = (AlertDialog) Game.showingDialog();
        assertEquals("警告", shadowOf(error).getTitle());
        assertEquals("数据损坏", shadowOf(error).getMessage());
        assertEquals("OK", error.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }
}
