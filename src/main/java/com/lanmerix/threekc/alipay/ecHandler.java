package com.lanmerix.threekc.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * The shop's items and their payment through Alipay; the answer reaches the engine through
 * ThreeKCActivity.ResPurchase on the main looper.
 */
public class ecHandler {

    /**
     * ProductId 1 to 7 in order; column 0 is the item's name and column 1 its price in yuan.
     */
    public static final String[][] TKC_Items = {
        {"60元宝", "6元"},
        {"300元宝", "30元"},
        {"680元宝", "68元"},
        {"1280元宝", "128元"},
        {"3280元宝", "328元"},
        {"6480元宝", "648元"},
        {"月卡", "30元"},
    };

    private static final int SDK_PAY_FLAG = 1;
    private static final String PAY_SUCCESS = "9000";

    private final Activity mActivity;

    /**
     * Alipay's answer is reported as 0 when the payment went through, else as -1, as for a
     * cancel.
     */
    public final Handler alipayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                @SuppressWarnings("unchecked")
                Map<String, String> result = (Map<String, String>) msg.obj;
                // Any status but 9000, a missing one included, reports -1.
                ThreeKCActivity.ResPurchase(PAY_SUCCESS.equals(result.get("resultStatus")) ? 0 : -1);
            }
        }
    };

    public ecHandler(Activity activity) {
        mActivity = activity;
    }

    /**
     * The order carries ThreeKCActivity.SET_ORDER_ID, the item's name and its price; PayTask
     * blocks, so it runs on a worker thread.
     */
    public void AlipayPurchase(int ProductId) {
        // ProductId is 1-based, so 3 picks {"680元宝", "68元"}. A ProductId of 0 or above 7 throws
        // ArrayIndexOutOfBoundsException.
        String[] item = TKC_Items[ProductId - 1];
        // SET_ORDER_ID is read here on the caller's thread, before the worker starts.
        final String orderInfo = "out_trade_no=" + ThreeKCActivity.SET_ORDER_ID
                + "&subject=" + item[0]
                + "&total_amount=" + item[1].replace("元", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(mActivity).payV2(orderInfo, true);
                alipayHandler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
            }
        }).start();
    }
}
