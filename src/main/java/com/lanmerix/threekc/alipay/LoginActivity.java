package com.lanmerix.threekc.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the player in with Alipay. On success the account's alipay_open_id goes to
 * ThreeKCActivity.AlipayLoginSuccess and the screen closes; on a failure it stays open.
 */
public class LoginActivity extends Activity {

    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Bound to the main looper so that the toast and finish() in onAuthResult run on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_AUTH_FLAG) {
                @SuppressWarnings("unchecked")
                Map<String, String> answer = (Map<String, String>) msg.obj;
                onAuthResult(answer);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * AuthTask blocks, so it runs on a worker thread and its answer comes back through mHandler.
     */
    private void login() {
        final String authInfo = "apiname=com.alipay.account.auth&app_name=" + getPackageName()
                + "&target_id=" + ThreeKCActivity.nativeGetDevice();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> answer = new AuthTask(LoginActivity.this).authV2(authInfo, true);
                // obj carries the SDK's map, and handleMessage casts it back unchecked.
                mHandler.obtainMessage(SDK_AUTH_FLAG, answer).sendToTarget();
            }
        }).start();
    }

    /**
     * The answer's result is key=value pairs joined by '&'; a sign-in counts only with
     * resultStatus 9000 and result_code 200.
     */
    private void onAuthResult(Map<String, String> answer) {
        Map<String, String> fields = new HashMap<String, String>();
        try {
            // A missing result throws a NullPointerException, which ends in the other-error toast
            // below.
            for (String pair : answer.get("result").split("&")) {
                // Limit 2 keeps any '=' inside the value, so "sign=ab=" gives key "sign" and value
                // "ab=". A pair without '=' has no index 1 and ends in the same catch.
                String[] keyValue = pair.split("=", 2);
                fields.put(keyValue[0], keyValue[1]);
            }
        } catch (RuntimeException e) {
            Toast.makeText(this, R.string.signin_other_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Both codes must match; a success without alipay_open_id still passes null on.
        if ("9000".equals(answer.get("resultStatus")) && "200".equals(fields.get("result_code"))) {
            ThreeKCActivity.AlipayLoginSuccess(fields.get("alipay_open_id"));
            finish();
        } else {
            Toast.makeText(this, R.string.signin_failure, Toast.LENGTH_SHORT).show();
        }
    }
}
