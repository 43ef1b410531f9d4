/*
 * Request that verifies a coupon code and keeps the parsed VerifyCoupon response. It is stored
 * before the superclass's processing and is readable afterwards through getVerifyCouponStatus.
 */
package com.app.zorooms.network.requests;

import android.content.Context;

import com.android.volley.Response;
import com.app.zorooms.data.objects.VerifyCoupon;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.requestobjects.RequestObject;

public class VerifyCodeRequest extends RequestObject<VerifyCoupon> {

    private Context context;
    private VerifyCoupon couponStatus;

    public VerifyCodeRequest(int method, String url, Response.ErrorListener listener, String requestTag, AppRequestListener requestListener, Context context) {
        super(method, url, listener, requestTag, requestListener, VerifyCoupon.class);
        this.context = context;

    }

    @Override
    public void processData() {
        if (getVolleyResponse() != null) {
            couponStatus = getVolleyResponse();
        }

        super.processData();

    }

    /**
     * Returns null until processData has stored a parsed response.
     */
    public VerifyCoupon getVerifyCouponStatus() {
        return couponStatus;
    }

}
