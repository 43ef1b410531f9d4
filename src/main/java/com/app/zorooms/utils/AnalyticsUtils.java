/*
 * Sends app analytics to Google Analytics, also sends screen views to Localytics, and times
 * network requests. The static send methods forward to the tracker helpers. sendProductTransaction
 * reports a completed booking as an enhanced ecommerce purchase event. AnalyticalRequestListener
 * wraps another AppRequestListener: it records a hit when a request starts and measures the
 * duration when the request succeeds or fails. It forwards each callback to the wrapped listener
 * only while Require reports the weakly referenced activity as alive.
 */
package com.app.zorooms.utils;

import android.content.Context;

import com.app.zorooms.AppApplication;
import com.app.zorooms.BaseActivity;
import com.app.zorooms.data.objects.NewBooking;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;

import java.lang.ref.WeakReference;

public class AnalyticsUtils {

    /**
     * Screen views are the only calls sent to both trackers; hits and timings go to Google
     * Analytics alone.
     */
    public static void sendScreenView(String screenName) {
        GoogleAnalyticsTracker.sendScreenView(screenName);
        LocalyticsTracker.getInstance().sendScreen(screenName);
    }

    public static void sendHit(String category, String action, String label, String screenName) {
        GoogleAnalyticsTracker.sendHit(category, action, label, screenName);
    }

    public static void sendTime(String category, long timeInterval, String timeName, String label, String screenName) {
        GoogleAnalyticsTracker.sendTime(category, timeInterval, timeName, label, screenName);
    }

    /**
     * Each GaProduct becomes a Product on a single event. intValue() cuts money amounts to whole
     * numbers, so a price of 499.99 is reported as 499.
     */
    public static void sendProductTransaction(NewBooking.GaEcommerceData gaEcommerceData, String screenName) {
        Tracker tracker = AppApplication.getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        for (NewBooking.GaProduct gaProduct : gaEcommerceData.gaProducts) {
            Product product = new Product()
                    .setId(gaProduct.id)
                    .setName(gaProduct.name)
                    .setCategory(gaProduct.category)
                    .setBrand(gaProduct.brand)
                    .setPrice(gaProduct.price.intValue())
                    .setCouponCode(gaProduct.coupon)
                    .setVariant(gaProduct.variant)
                    .setQuantity(gaProduct.quantity);
            builder.addProduct(product);
        }

        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(gaEcommerceData.gaPurchase.id)
                .setTransactionAffiliation(gaEcommerceData.gaPurchase.affiliation)
                .setTransactionRevenue(gaEcommerceData.gaPurchase.revenue.intValue())
                .setTransactionTax(gaEcommerceData.gaPurchase.tax.intValue())
                .setTransactionShipping(gaEcommerceData.gaPurchase.shipping.intValue())
                .setTransactionCouponCode(gaEcommerceData.gaPurchase.coupon);
        // Category, action, label and value are fixed, so every booking purchase arrives under the
        // same event, with the products and transaction attached.
        builder.setProductAction(productAction)
                .setCategory("Booking Main")
                .setAction("Booking Success")
                .setLabel("Showing Final Booking")
                .setValue(1);


        // Without a tracker, the event is built but never sent. The screen name is set on the
        // shared tracker before sending so that this hit carries it.
        if (tracker != null) {
            tracker.setScreenName(screenName);
            tracker.send(builder.build());
        }


    }

    /**
     * Callers pass their own listener and context and still receive the same three callbacks, each
     * preceded by its analytics hit.
     */
    public static class AnalyticalRequestListener implements AppRequestListener {

        private AppRequestListener wrapperListener;

        private long startTime;

        /**
         * Stays null when the context is not a BaseActivity. Because the reference is weak, it
         * does not keep the activity alive while a request is in flight.
         */
        private WeakReference<BaseActivity> baseActivityWeakReference;

        public AnalyticalRequestListener(AppRequestListener listener, Context context) {
            wrapperListener = listener;
            if (context instanceof BaseActivity)
                baseActivityWeakReference = new WeakReference<BaseActivity>((BaseActivity) context);
        }


        @Override
        public <T> void onRequestStarted(BaseRequest<T> request) {
            if (request != null)
                AnalyticsUtils.sendHit("Network", "Request", request.getRequestTag(), null);

            // There is one start time per listener instance, so both durations below count from
            // the latest start on this instance.
            startTime = System.currentTimeMillis();


            if (wrapperListener != null && Require.getInstance().isBaseActivityAlive(baseActivityWeakReference))
                wrapperListener.onRequestStarted(request);
        }

        @Override
        public <T> void onRequestCompleted(BaseRequest<T> request) {
            if (request != null) {
                AnalyticsUtils.sendHit("Network", "Success", request.getRequestTag(), null);
                long time = System.currentTimeMillis() - startTime;
                AnalyticsUtils.sendTime("Network", time, "Success", request.getRequestTag(), null);
            }

            if (wrapperListener != null && Require.getInstance().isBaseActivityAlive(baseActivityWeakReference))
                wrapperListener.onRequestCompleted(request);
        }

        @Override
        public <T> void onRequestFailed(BaseRequest<T> request) {
            if (request != null) {
                String reason = "Failed";
                // A positive code is appended, so 404 gives "Failed 404". -1 and -2 name no
                // network and timeout, and 0 or any other negative stays "Failed".
                if (request.getResponseCode() > 0)
                    reason = "Failed " + request.getResponseCode();
                else if (request.getResponseCode() == -1)
                    reason = "Failed No Network";
                else if (request.getResponseCode() == -2)
                    reason = "Failed Timeout";
                AnalyticsUtils.sendHit("Network", reason, request.getRequestTag(), null);
                long time = System.currentTimeMillis() - startTime;
                AnalyticsUtils.sendTime("Network", time, reason, request.getRequestTag(), null);
            }

            if (wrapperListener != null && Require.getInstance().isBaseActivityAlive(baseActivityWeakReference))
                wrapperListener.onRequestFailed(request);
        }
    }

}
