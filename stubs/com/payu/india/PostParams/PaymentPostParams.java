/*
 * Builds the post string field by field through PostString, which keeps only the first error, so a
 * reply names the earliest missing or bad field. Only the modes CC, NB and PAYU_MONEY are known
 * here; the SDK's other modes, such as debit card, EMI or cash card, give INVALID_PARAMETER.
 */
package com.payu.india.PostParams;

import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PostData;
import com.payu.india.Payu.PayuUtils;

/**
 * Stand-in for the PayU India SDK's PaymentPostParams (the gateway's SDK can't be had here): checks
 * a payment's fields for the mode ("CC" card, "NB" net banking, "PAYU_MONEY" wallet) and builds the
 * key=value&... string posted to PayU's payment page.
 */
public class PaymentPostParams {
    private final PaymentParams params;
    private final String mode;

    public PaymentPostParams(PaymentParams params, String mode) {
        this.params = params;
        this.mode = mode;
    }

    public PostData getPaymentPostParams() {
        PostString post = new PostString();
        post.add("key", params.getKey());
        post.add("txnid", params.getTxnId());
        post.add("amount", params.getAmount());
        post.add("productinfo", params.getProductInfo());
        post.add("firstname", params.getFirstName());
        post.add("email", params.getEmail());
        post.add("surl", params.getSurl());
        post.add("furl", params.getFurl());
        post.add("hash", params.getHash());
        post.addMayBeEmpty("udf1", params.getUdf1());
        post.addMayBeEmpty("udf2", params.getUdf2());
        post.addMayBeEmpty("udf3", params.getUdf3());
        post.addMayBeEmpty("udf4", params.getUdf4());
        post.addMayBeEmpty("udf5", params.getUdf5());
        if (params.getUserCredentials() != null) {
            post.add("user_credentials", params.getUserCredentials());
        }
        if (!post.hasError() && !isPositive(params.getAmount())) {
            post.fail("amount must be a positive number");
        }
        if ("CC".equals(mode)) {
            post.add("pg", "CC");
            post.add("bankcode", "CC");
            post.add("ccnum", params.getCardNumber());
            post.add("ccname", params.getNameOnCard());
            post.addMayBeEmpty("ccvv", params.getCvv());
            post.add("ccexpmon", params.getExpiryMonth());
            post.add("ccexpyr", params.getExpiryYear());
            if (!post.hasError()) {
                checkCard(post);
            }
        } else if ("NB".equals(mode)) {
            post.add("pg", "NB");
            post.add("bankcode", params.getBankCode());
        } else if ("PAYU_MONEY".equals(mode)) {
            post.add("pg", "wallet");
            post.add("bankcode", "payuw");
        } else {
            post.fail("invalid payment mode " + mode);
        }
        return post.result();
    }

    private static boolean isPositive(String amount) {
        try {
            return Double.parseDouble(amount) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void checkCard(PostString post) {
        PayuUtils utils = new PayuUtils();
        if (!utils.validateCardNumber(params.getCardNumber())) {
            post.fail("invalid card number");
        } else if (!params.getExpiryMonth().matches("\\d{1,2}") || !params.getExpiryYear().matches("\\d{4}")
                || !utils.validateExpiry(Integer.parseInt(params.getExpiryMonth()), Integer.parseInt(params.getExpiryYear()))) {
            post.fail("invalid expiry date");
        } else if (!utils.validateCvv(params.getCardNumber(), params.getCvv())) {
            post.fail("invalid cvv");
        }
    }
}
