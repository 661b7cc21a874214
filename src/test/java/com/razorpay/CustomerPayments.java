package com.razorpay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test helper: the PaymentData Checkout hands an activity after a payment (its setters are
 * package-private, hence this package). Nothing here pays; tests pass the result on themselves.
 */
public final class CustomerPayments {
    private CustomerPayments() {
    }

    /** A successful payment of the Razorpay order the checkout was opened with. */
    public static PaymentData paid(String orderId, String paymentId) throws JSONException {
        PaymentData data = new PaymentData();
        data.setOrderId(orderId);
        data.setPaymentId(paymentId);
        data.setSignature("sig_" + paymentId);
        data.setData(new JSONObject().put("razorpay_order_id", orderId)
                .put("razorpay_payment_id", paymentId).put("razorpay_signature", "sig_" + paymentId));
        return data;
    }

    /** What Checkout hands onPaymentError with a failed payment. */
    public static PaymentData failed() {
        return new PaymentData();
    }
}
