package com.alipay.sdk.app;

import android.app.Activity;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's AuthTask: the sign-in service, Alipay's app and servers, can't be
 * had here and is not rebuilt. It signs every request in and answers in the SDK's form, with ids
 * computed from the auth info that it is given: the same info gives the same account.
 */
public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /**
     * Always answers 9000 without Alipay, unlike the SDK, whose answer depends on the sign-in.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        String digits;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(authInfo.getBytes(StandardCharsets.UTF_8));
            digits = String.format("%078d", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        Map<String, String> answer = new HashMap<String, String>();
        answer.put("resultStatus", "9000");
        answer.put("result", "success=true&result_code=200"
                + "&auth_code=" + digits.substring(40, 56)
                + "&user_id=2088" + digits.substring(56, 68)
                + "&alipay_open_id=" + digits.substring(0, 40));
        answer.put("memo", "");
        return answer;
    }
}
