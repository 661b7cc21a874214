package com.razorpay;

import org.json.JSONObject;

/** For the member tests: what Razorpay hands the app after a payment (PaymentData's setters are package-private). */
public final class MemberPaymentData {
    private MemberPaymentData() {
    }

    public static PaymentData paid(String orderId) throws Exception {
        PaymentData d = new PaymentData();
        d.setPaymentId("pay_member_test_1");
        d.setOrderId(orderId);
        d.setSignature("sig_member_test_1");
        d.setData(new JSONObject().put("razorpay_payment_id", "pay_member_test_1")
                .put("razorpay_order_id", orderId).put("razorpay_signature", "sig_member_test_1"));
        return d;
    }
}
