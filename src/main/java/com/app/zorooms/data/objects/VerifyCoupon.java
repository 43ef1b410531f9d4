/*
 * Jackson shape for a coupon and zocash check: separate success flags and messages for the promo
 * and zocash parts, the discount and amounts, and a PaymentData block saying, per payment method,
 * whether it is allowed and with what message.
 */
package com.app.zorooms.data.objects;

import org.codehaus.jackson.annotate.JsonProperty;

public class VerifyCoupon {

    /**
     * discount is a boxed Double and stays null when absent, while totalAmount, payableAmount and
     * zocash are primitive doubles that read as 0.0; the two success flags likewise read as false.
     */
    public Double discount;
    @JsonProperty("success_zocash")
    public boolean successZoCash;
    @JsonProperty("success_promo")
    public boolean successPromo;
    @JsonProperty("message_promo")
    public String messagePromo;
    @JsonProperty("message_zocash")
    public String messageZoCash;
    @JsonProperty("total_amount")
    public double totalAmount;
    @JsonProperty("payable_amount")
    public double payableAmount;
    public double zocash;
    @JsonProperty("payment_data")
    public PaymentData paymentData;

    @Override
    public String toString() {
        return "{" +
                "discount=" + discount +
                ", successZoCash=" + successZoCash +
                ", successPromo=" + successPromo +
                ", messagePromo='" + messagePromo + '\'' +
                ", messageZoCash='" + messageZoCash + '\'' +
                ", totalAmount=" + totalAmount +
                ", payableAmount=" + payableAmount +
                ", zocash=" + zocash +
                ", paymentData=" + paymentData +
                '}';
    }

    public static class PaymentAllowed {

        public boolean allowed;
        public String message;
    }

    public static class PaymentData {

        /**
         * Each method is its own PaymentAllowed object; a method the response omits leaves its
         * field null, so check for null before reading allowed.
         */
        public PaymentAllowed coupon;
        @JsonProperty("pay_at_hotel")
        public PaymentAllowed payAtHotel;
        public PaymentAllowed card;
        @JsonProperty("ola_money")
        public PaymentAllowed olaMoney;
        @JsonProperty("zocash")
        public PaymentAllowed zoCash;
        @JsonProperty("paytm")
        public PaymentAllowed payTM;
        @JsonProperty("pay_u")
        public PaymentAllowed payU;
        @JsonProperty("net_banking")
        public PaymentAllowed netBanking;
    }
}
