package com.app.zorooms.booking;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.app.zorooms.R;
import com.app.zorooms.network.RequestApi;
import com.app.zorooms.network.requests.CreateBookingRequest;
import com.app.zorooms.utils.LocalyticsTracker;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.requestobjects.JSONObjectRequestObject;

import java.util.Locale;

import org.json.JSONObject;

/**
 * OlaManager is responsible for performing the transaction using OLA.
 * It uses the intent service if OLA is installed on device else it handles the payment using
 * the web service.
 */
class OlaManager {

    private final String OLA_PACKAGE_NAME = "com.olacabs.customer";
    private final String OLA_INTENT_NAME = "com.olacabs.olamoney.pay";
    private PaymentDetailsActivity activityContext;
    private String bookingId;

    protected OlaManager(PaymentDetailsActivity activityContext) {
        this.activityContext = activityContext;
    }

    /**
     * Makes a request to server for the data to be passed to OLA
     */
    protected void performTransactionUsingOLA(CreateBookingRequest bookingData, final String emailId, final String phoneNumber) {
        bookingId = bookingData.getBookingId();
        String amount = String.format(Locale.ENGLISH, "%.2f", Double.valueOf(bookingData.getPayableAmount()));
        RequestApi.getInstance().getOlaBill(this.bookingId, emailId, amount, new AppRequestListener() {
            @Override
            public <T> void onRequestStarted(BaseRequest<T> baseRequest) {

            }

            @Override
            public <T> void onRequestCompleted(BaseRequest<T> baseRequest) {

                JSONObject jBill = ((JSONObjectRequestObject) baseRequest).getVolleyResponse();

                String bill = jBill.toString().replace("\\", "");

                LocalyticsTracker.getInstance().sendEventwithName("OLA Money");

                if (isOlaInstalled()) {
                    try {
                        Intent intent = new Intent(OLA_INTENT_NAME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        intent.putExtra("logo", activityContext.getResources().getResourceEntryName(R.drawable.ic_launcher));
                        intent.putExtra("bill", bill);
                        intent.setPackage(OLA_PACKAGE_NAME);
                        activityContext.startActivityForResult(intent, 64);
                    } catch (ActivityNotFoundException e) {

                    }
                } else {

                    Intent intent = new Intent(activityContext, OlaWebViewActivity.class);
                    intent.putExtra("bill", bill);
                    intent.putExtra("phone.number", phoneNumber.trim());
                    activityContext.startActivityForResult(intent, 80);

                }
            }

            @Override
            public <T> void onRequestFailed(BaseRequest<T> baseRequest) {

            }
        }, activityContext);
    }


    /**
     * Simple method which checks if the OLA application is installed in the device or not.
     * Returns true of OLA is installed else false.
     */
    protected boolean isOlaInstalled() {

        try {
            activityContext.getPackageManager().getApplicationInfo(OLA_PACKAGE_NAME, 0);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    protected String getBookingId() {
        return bookingId;
    }

}
