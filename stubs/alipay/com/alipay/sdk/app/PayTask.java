package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask: the payment service, Alipay's app and servers, can't be
 * had here and is not rebuilt. It answers every payment unpaid (resultStatus 6001, as when the
 * player cancels), its result naming the order's number; only a test's own call to setPaid makes
 * it answer paid (9000).
 */
public class PayTask {

    private static volatile boolean paid = false;

    public PayTask(Activity activity) {
    }

    /** For a test's own use only. */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    /**
     * The answer never depends on the order or a real payment, unlike the SDK.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String orderNumber = "";
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith("out_trade_no=")) {
                orderNumber = pair.substring("out_trade_no=".length());
            }
        }
        Map<String, String> answer = new HashMap<String, String>();
        answer.put("resultStatus", paid ? "9000" : "6001");
        answer.put("result", "out_trade_no=" + orderNumber);
        answer.put("memo", paid ? "" : "用户中途取消");
        return answer;
    }
}
