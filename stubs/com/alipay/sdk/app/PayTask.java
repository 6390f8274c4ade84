/*
 * Stand-in for the Alipay app-pay SDK's PayTask (com.alipay.sdk.app.PayTask). Like a store or
 * billing stand-in it answers UNPAID: payV2 returns Alipay's "user cancelled" result (resultStatus
 * 6001) for every order. It opens no page and sends no request. Only a test may set another answer,
 * through answerNextWith.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class PayTask {

    /** Alipay's status for a payment the user left before paying. */
    static final String STATUS_USER_CANCELLED = "6001";

    private static final AtomicReference<String> nextStatus = new AtomicReference<>();

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the next payV2 call, and only that one, answers with this resultStatus
     * (e.g. "9000" paid, "4000" failed); later calls answer unpaid again.
     */
    public static void answerNextWith(String resultStatus) {
        nextStatus.set(resultStatus);
    }

    /**
     * Blocks as the real call does (the caller runs it off the main thread) and returns the result
     * map with the keys resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // orderInfo and isShowPayLoading are ignored in this stub, unlike the Alipay SDK, where
        // orderInfo is the signed order that gets paid and isShowPayLoading shows a loading view.
        String status = nextStatus.getAndSet(null);
        Map<String, String> answer = new HashMap<>();
        if (status == null) {
            answer.put("resultStatus", STATUS_USER_CANCELLED);
            answer.put("memo", "用户中途取消");
        } else {
            answer.put("resultStatus", status);
            answer.put("memo", "");
        }
        answer.put("result", "");
        return answer;
    }
}
