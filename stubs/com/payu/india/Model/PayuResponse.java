package com.payu.india.Model;

import java.util.ArrayList;

/**
 * Stand-in for the PayU India SDK's PayuResponse (the gateway's SDK can't be had here): the
 * net-banking banks PayU's payment-details call gave, null when it gave none.
 */
public class PayuResponse {
    private final ArrayList<PaymentDetails> netBanks;

    public PayuResponse(ArrayList<PaymentDetails> netBanks) {
        this.netBanks = netBanks;
    }

    public Boolean isNetBanksAvailable() {
        return netBanks != null && !netBanks.isEmpty();
    }

    public ArrayList<PaymentDetails> getNetBanks() {
        return netBanks;
    }
}
