/*
 * Checks in-app purchases: a confirm dialog naming the item and its price from the shop table,
 * then PurchaseSuccess with 0 only when the confirmed payment went through.
 */
package com.lanmerix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alipay.sdk.app.PayTask;
import com.lanmerix.threekc.alipay.ThreeKCActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Resets PayTask's paid flag so a test that sets it cannot leave later tests paying.
     */
    @After
    public void unpaid() {
        PayTask.setPaid(false);
    }

    /** Answers the confirm dialog for item 3 with the button given and returns the engine's answer. */
    private static String answer(ThreeKCActivity activity, int button) {
        int mark = Game.engine().size();
        // Product 3 is the third row of the shop table, 680元宝 for 68元.
        activity.InAppPurchase("order-1", 3);
        Game.until(() -> Game.showingDialog() != null);
        AlertDialog dialog = (AlertDialog) Game.showingDialog();
        assertEquals("确定要花费68元购买680元宝吗？", shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        // The first line after the mark is taken as the engine's answer to this purchase.
        Game.until(() -> Game.engineSince(mark).size() > 0);
        return Game.engineSince(mark).get(0);
    }

    @Test
    public void confirmPaysWithAlipayAndCancelSendsMinusOne() throws Exception {
        ThreeKCActivity activity = Game.play();

        assertEquals("PurchaseSuccess(-1)", answer(activity, DialogInterface.BUTTON_NEGATIVE));
        // Confirming while PayTask is unpaid still gives -1, the same as a cancel.
        assertEquals("PurchaseSuccess(-1)", answer(activity, DialogInterface.BUTTON_POSITIVE));
        PayTask.setPaid(true);
        assertEquals("PurchaseSuccess(0)", answer(activity, DialogInterface.BUTTON_POSITIVE));
        assertEquals("order-1", ThreeKCActivity.SET_ORDER_ID);
    }

    @Test
    public void theEightArgumentFormAsksForTheBillAndProduct() throws Exception {
        ThreeKCActivity activity = Game.play();
        // Product 7 is the monthly card at 30元; the dialog shows the table's price, not the 6f
        // passed here.
        activity.InAppPurchase("user", 6f, "ignored", 7, "https://notify.example", "bill-9", "player", "42");
        Game.until(() -> Game.showingDialog() != null);
        assertEquals("确定要花费30元购买月卡吗？", shadowOf((AlertDialog) Game.showingDialog()).getMessage());
        assertEquals("bill-9", ThreeKCActivity.SET_ORDER_ID);
        assertEquals(7, ThreeKCActivity.Purchase_Index);
    }
}
