/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing; no Alipay here). pay() answers
 * in the SDK's result format that the user cancelled (resultStatus 6001), so nothing is ever paid.
 * Only a test's own call to setAnswerPaidForTest(true) makes it answer paid (9000); the app never
 * calls it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean answerPaid = false;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether pay() answers paid (true) or cancelled (false, the default). */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** Blocking, like the SDK's: call it off the main thread. */
    public String pay(String orderInfo, boolean showLoading) {
        if (answerPaid) {
            return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
        }
        return "resultStatus={6001};result={};memo={用户取消}";
    }
}
