package com.payu.india.PostParams;

import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PostData;

/**
 * Stand-in for the PayU India SDK's MerchantWebServicePostParams (the gateway's SDK can't be had
 * here): checks a merchant web-service call's fields and builds its key=value&... post string.
 */
public class MerchantWebServicePostParams {
    private final MerchantWebService service;

    public MerchantWebServicePostParams(MerchantWebService service) {
        this.service = service;
    }

    public PostData getMerchantWebServicePostParams() {
        PostString post = new PostString();
        post.add("key", service.getKey());
        post.add("command", service.getCommand());
        post.add("var1", service.getVar1());
        post.add("hash", service.getHash());
        return post.result();
    }
}
