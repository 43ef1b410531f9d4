package com.payu.india.Model;

/**
 * Stand-in for the PayU India SDK's PayuHashes (the gateway's SDK can't be had here): the hashes the
 * app's server made for a payment and for the payment-details call.
 */
public class PayuHashes {
    private String paymentHash;
    private String paymentRelatedDetailsForMobileSdkHash;

    public String getPaymentHash() { return paymentHash; }
    public void setPaymentHash(String hash) { paymentHash = hash; }
    public String getPaymentRelatedDetailsForMobileSdkHash() { return paymentRelatedDetailsForMobileSdkHash; }
    public void setPaymentRelatedDetailsForMobileSdkHash(String hash) { paymentRelatedDetailsForMobileSdkHash = hash; }
}
