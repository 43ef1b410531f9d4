package com.app.zorooms.booking;

import android.content.Intent;
import android.widget.Toast;

import com.app.zorooms.R;
import com.app.zorooms.network.RequestApi;
import com.app.zorooms.utils.LocalyticsTracker;
import com.payu.india.Interfaces.PaymentRelatedDetailsListener;
import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PaymentDetails;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.PostParams.MerchantWebServicePostParams;
import com.payu.india.PostParams.PaymentPostParams;
import com.payu.india.Tasks.GetPaymentRelatedDetailsTask;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.exceptions.MapperException;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.mapper.ZoMapper;
import com.zalneria.requestobjects.JSONObjectRequestObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Handles the PayU API for
 * - Credit Card
 * - Net Banking
 * - PayU Money
 */
class PayUManager implements PaymentRelatedDetailsListener {


    private static PayUManager mInstance;

    private static final String KEY = "PAYU_MERCHANT_KEY";
    private static final String SURL = "https://api.hotel-app.example/payu/surl/android/";
    private static final String FURL = "https://api.hotel-app.example/payu/furl/android/";
    private static final int ENVIRONMENT = 0;

    private PaymentDetailsActivity mActivityContext;
    private PayuResponse mPayUResponse;
    private PayuHashes mPayUHashes;
    private OnSuccessHandler mPaymentsDetailSuccessHandler;
    private String bookingId;

    private PayUManager() {
    }

    public static PayUManager getInstance() {
        if (mInstance == null) {
            mInstance = new PayUManager();
        }
        return mInstance;
    }

    protected String getBookingId() {
        return bookingId;
    }

    protected void init(PaymentDetailsActivity activityContext) {
        mActivityContext = activityContext;
        getPaymentRelatedDetails(null);
    }

    protected ArrayList<PaymentDetails> getBankList() {
        return (mPayUResponse != null && mPayUResponse.isNetBanksAvailable()) ? mPayUResponse.getNetBanks() : null;
    }

    /**
     * Starts the flow of credit card api.
     *
     * @param activityResultHandler the activity context that needs the result
     * @param paymentParams         instance of the PaymentParams that should already have the data set to it.
     */
    protected void initCreditCardPayment(final PaymentDetailsActivity activityResultHandler,
                                         final PaymentParams paymentParams) {
        setEssentialPaymentParams(paymentParams);
        // Get the hash of the payments from server
        getHashFromServer(paymentParams, new OnSuccessHandler() {
            @Override
            public void onSuccess() {
                paymentParams.setHash(mPayUHashes.getPaymentHash());
                initPayment(activityResultHandler, paymentParams, "CC");
            }
        });
    }

    /**
     * Starts the flow of the Net Banking api.
     *
     * @param activityResultHandler the activity context that needs the result
     * @param paymentParams         instance of the PaymentParams that should already have the data set to it.
     */
    protected void initNetBankingPayment(final PaymentDetailsActivity activityResultHandler,
                                         final PaymentParams paymentParams) {
        setEssentialPaymentParams(paymentParams);
        // Get the hash of the payments from server
        getHashFromServer(paymentParams, new OnSuccessHandler() {
            @Override
            public void onSuccess() {
                paymentParams.setHash(mPayUHashes.getPaymentHash());
                initPayment(activityResultHandler, paymentParams, "NB");
            }
        });
    }

    /**
     * Starts the flow of the PayU Money api.
     *
     * @param activityResultHandler the activity context that needs the result
     * @param paymentParams         instance of the PaymentParams that should already have the data set to it.
     */
    protected void initPayuMoney(final PaymentDetailsActivity activityResultHandler,
                                 final PaymentParams paymentParams) {
        setEssentialPaymentParams(paymentParams);

        // Get the hash of the payments from server
        getHashFromServer(paymentParams, new OnSuccessHandler() {
            @Override
            public void onSuccess() {
                paymentParams.setHash(mPayUHashes.getPaymentHash());
                initPayment(activityResultHandler, paymentParams, "PAYU_MONEY");
            }
        });
    }

    /**
     * Handles the payment initialisation.
     * Sets the environment to start the payment and the paymentPostParams after checking if the
     * transaction can be carried out or not. Starts the activity for getting result of the
     * payment transaction
     *
     * @param activityResultHandler Activity context to which the intent will be launched
     * @param paymentParams         Contains all the necessary params required for payment
     * @param paymentName           One of the CC, NB and PAYU_MONEY predefined types
     */
    private void initPayment(PaymentDetailsActivity activityResultHandler, PaymentParams paymentParams, String paymentName) {
        PayuConfig payuConfig = new PayuConfig();
        PostData postData = new PaymentPostParams(paymentParams, paymentName).getPaymentPostParams();
        if (postData.getCode() == 0) {
            payuConfig.setData(postData.getResult());
            payuConfig.setEnvironment(ENVIRONMENT);
            bookingId = paymentParams.getTxnId();
            LocalyticsTracker.getInstance().sendEventwithName("PayU money");
            Intent intent = new Intent(activityResultHandler, PayUPaymentsActivity.class);
            intent.putExtra("payuConfig", payuConfig);
            activityResultHandler.startActivityForResult(intent, 100);
        } else {
            Toast.makeText(activityResultHandler, postData.getResult(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Set the additional params required for any payment transaction.
     *
     * @param paymentParams The PaymentParams instance to which the additional params will be set
     */
    private void setEssentialPaymentParams(PaymentParams paymentParams) {
        paymentParams.setKey(KEY);
        paymentParams.setSurl(SURL);
        paymentParams.setFurl(FURL);

        paymentParams.setUdf1("");
        paymentParams.setUdf2("");
        paymentParams.setUdf3("");
        paymentParams.setUdf4("");
        paymentParams.setUdf5("");
    }

    /**
     * Initiates the fetch of PayuResponse that in turn gives a list of Banks available for Net Banking.
     * The result is received by {@link #onPaymentRelatedDetailsResponse(PayuResponse)}, which then
     * calls the given success handler, if any.
     */
    protected void getPaymentRelatedDetails(final OnSuccessHandler paymentsDetailSuccessHandler) {
        mPaymentsDetailSuccessHandler = paymentsDetailSuccessHandler;
        getHashFromServer(new PaymentParams(), new OnSuccessHandler() {
            @Override
            public void onSuccess() {

                PayuConfig payuConfig = new PayuConfig();
                MerchantWebService merchantWebService = new MerchantWebService();
                merchantWebService.setKey(KEY);
                merchantWebService.setCommand("payment_related_details_for_mobile_sdk");
                merchantWebService.setVar1("default");
                merchantWebService.setHash(mPayUHashes.getPaymentRelatedDetailsForMobileSdkHash());

                PostData postData = new MerchantWebServicePostParams(merchantWebService).getMerchantWebServicePostParams();
                if (postData.getCode() == 0) {
                    payuConfig.setData(postData.getResult());
                    payuConfig.setEnvironment(ENVIRONMENT);

                    GetPaymentRelatedDetailsTask paymentRelatedDetailsForMobileSdkTask = new GetPaymentRelatedDetailsTask(PayUManager.this);
                    paymentRelatedDetailsForMobileSdkTask.execute(payuConfig);
                }
            }
        });
    }

    /**
     * Makes a request to the server to get the hashes required for the payment gateways.
     * <p/>
     * If the network request fails or returns an unexpected response type, an error toast is
     * shown and the payment is not carried forward.
     * <p/>
     * If the response is parsed successfully, the hashes are stored and the success handler is called.
     */
    private void getHashFromServer(PaymentParams paymentParams, final OnSuccessHandler onSuccessHandler) {
        RequestApi.getInstance().getPayUHash(paymentParams.getTxnId(),
                paymentParams.getProductInfo(), paymentParams.getAmount(),
                paymentParams.getUserCredentials(), paymentParams.getUdf1(),
                paymentParams.getFirstName(), paymentParams.getEmail(),
                new AppRequestListener() {
                    @Override
                    public <T> void onRequestStarted(BaseRequest<T> baseRequest) {

                    }

                    @Override
                    public <T> void onRequestCompleted(BaseRequest<T> baseRequest) {

                        if (baseRequest instanceof JSONObjectRequestObject) {
                            if (baseRequest.getTag().equals(RequestApi.PAYU_GENERATE_HASH)) {
                                JSONObject data = ((JSONObjectRequestObject) baseRequest).getVolleyResponse();
                                try {
                                    PayUHashResponse payUHashResponse = ZoMapper.getInstance().map(data.toString(), PayUHashResponse.class);
                                    mPayUHashes = new PayuHashes();
                                    mPayUHashes.setPaymentRelatedDetailsForMobileSdkHash(payUHashResponse.result.get("detailsForMobileSdk"));
                                    mPayUHashes.setPaymentHash(payUHashResponse.result.get("paymentHash"));
                                    onSuccessHandler.onSuccess();
                                } catch (MapperException e) {
                                    e.printStackTrace();
                                    Toast.makeText(mActivityContext, mActivityContext.getString(R.string.payment_error), Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            Toast.makeText(mActivityContext, mActivityContext.getString(R.string.payment_error), Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public <T> void onRequestFailed(BaseRequest<T> baseRequest) {
                        Toast.makeText(mActivityContext, mActivityContext.getString(R.string.payment_error), Toast.LENGTH_LONG).show();
                    }
                }, mActivityContext);
    }

    @Override
    public void onPaymentRelatedDetailsResponse(PayuResponse payuResponse) {
        mPayUResponse = payuResponse;
        if (mPaymentsDetailSuccessHandler != null) {
            mPaymentsDetailSuccessHandler.onSuccess();
        }
    }


    /**
     * Response object received on Get Hash from Server; it must be public so that the mapper
     * can fill it
     */
    public static class PayUHashResponse {
        public HashMap<String, String> result;

        public PayUHashResponse() {
            result = new HashMap<>();
        }
    }

}
