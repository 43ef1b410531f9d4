/*
 * Jackson shape for the response to creating a booking: the booking id, payment mode, payable
 * amount, message and an otp_string value. It also carries a GaEcommerceData block holding a
 * product list and a purchase summary. Snake_case keys are mapped through @JsonProperty. Every
 * value is boxed or a string, so a missing key leaves null, except gaProducts, which starts empty.
 */
package com.app.zorooms.data.objects;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class NewBooking {

    @JsonProperty("ga_ecommerce_data")
    public GaEcommerceData gaEcommerceData;
    public Boolean success;
    @JsonProperty("booking_id")
    public Integer bookingId;
    /**
     * Kept as the raw integer from the response.
     */
    @JsonProperty("payment_mode")
    public Integer paymentMode;
    public String message;
    @JsonProperty("payable_amount")
    public Integer payableAmount;
    /**
     * The otp_string key is read into otpMessage.
     */
    @JsonProperty("otp_string")
    public String otpMessage;

    @Override
    public String toString() {
        return "{" +
                "gaEcommerceData=" + gaEcommerceData +
                ", success=" + success +
                ", bookingId=" + bookingId +
                ", paymentMode=" + paymentMode +
                ", message='" + message + '\'' +
                ", payableAmount=" + payableAmount +
                '}';
    }

    public static class GaEcommerceData {

        @JsonProperty("ga_products")
        public List<GaProduct> gaProducts = new ArrayList<>();
        @JsonProperty("ga_purchase")
        public GaPurchase gaPurchase;

        @Override
        public String toString() {
            return "{" +
                    "gaProducts=" + gaProducts +
                    ", gaPurchase=" + gaPurchase +
                    '}';
        }
    }

    public static class GaProduct {

        public String category;
        public String name;
        public String coupon;
        public String brand;
        /**
         * Boxed Integers, so an absent price or quantity stays null rather than 0.
         */
        public Integer price;
        public String variant;
        public String id;
        public Integer quantity;

        @Override
        public String toString() {
            return "{" +
                    "category='" + category + '\'' +
                    ", name='" + name + '\'' +
                    ", coupon='" + coupon + '\'' +
                    ", brand='" + brand + '\'' +
                    ", price=" + price +
                    ", variant='" + variant + '\'' +
                    ", id='" + id + '\'' +
                    ", quantity=" + quantity +
                    '}';
        }
    }

    public static class GaPurchase {

        /**
         * Every GaPurchase field is boxed or a string, so any key the response omits reads as
         * null.
         */
        public String id;
        public String affiliation;
        public Integer revenue;
        public String coupon;
        public Integer tax;
        public Integer shipping;

        @Override
        public String toString() {
            return "{" +
                    "revenue=" + revenue +
                    ", coupon='" + coupon + '\'' +
                    ", tax=" + tax +
                    ", shipping=" + shipping +
                    ", affiliation='" + affiliation + '\'' +
                    ", id='" + id + '\'' +
                    '}';
        }
    }
}
