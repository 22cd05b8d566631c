// Stand-in for Alipay's com.alipay.sdk.app.PayTask (a billing service): answers unpaid (6001, the
// user left the payment) unless a test's own call set the next answer with setNextResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String UNPAID = "6001";

    private static volatile String sNextResultStatus;

    /**
     * The activity is ignored; the real PayTask shows its payment screen over it.
     */
    public PayTask(Activity activity) {
    }

    /**
     * The status the next pay call answers with (e.g. "9000" paid, "8000" pending, "4000" failed);
     * used once, then back to unpaid.
     */
    public static synchronized void setNextResultStatus(String status) {
        sNextResultStatus = status;
    }

    private static synchronized String takeResultStatus() {
        String status = sNextResultStatus == null ? UNPAID : sNextResultStatus;
        sNextResultStatus = null;
        return status;
    }

    /**
     * Called off the main thread, as the real one (it blocks there until the user is done).
     */
    public String pay(String orderInfo) {
        String status = takeResultStatus();
        String memo = "9000".equals(status) ? "" : UNPAID.equals(status) ? "用户中途取消" : "支付未完成";
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};result={" + result + "};memo={" + memo + "}";
    }
}
