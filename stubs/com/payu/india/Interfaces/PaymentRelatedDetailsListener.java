package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

/**
 * Stand-in for the PayU India SDK's PaymentRelatedDetailsListener (the gateway's SDK can't be had
 * here): told the result of GetPaymentRelatedDetailsTask.
 */
public interface PaymentRelatedDetailsListener {
    void onPaymentRelatedDetailsResponse(PayuResponse payuResponse);
}
