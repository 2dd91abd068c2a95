/*
 * Stand-in for Alipay's PayTask (billing): there is no Alipay, nothing is paid. pay() answers at
 * once with resultStatus 6001 (cancelled) unless a test called setPaidForTest(true) (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean sPaid;

    /**
     * For tests only: true makes the next answers paid.
     */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    /**
     * Ignores the activity, which Alipay's PayTask uses to show payment.
     */
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        if (sPaid) {
            return "resultStatus={9000};memo={};result={}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
