package com.payu.india.Model;

/**
 * Stand-in for the PayU India SDK's PaymentDetails (the gateway's SDK can't be had here): one
 * net-banking bank, by its PayU code and its name.
 */
public class PaymentDetails {
    private final String bankCode;
    private final String bankName;

    public PaymentDetails(String bankCode, String bankName) {
        this.bankCode = bankCode;
        this.bankName = bankName;
    }

    public String getBankCode() { return bankCode; }
    public String getBankName() { return bankName; }
}
