/*
 * Posts on AsyncTask's background thread and calls the listener from onPostExecute on the main
 * thread. Unlike the SDK's task, which fills PayuResponse with every payment option in the reply
 * (cards, stored cards, EMI and others), it reads only the net-banking banks and drops the rest.
 */
package com.payu.india.Tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.app.zorooms.network.RequestApi;
import com.payu.india.Interfaces.PaymentRelatedDetailsListener;
import com.payu.india.Model.PaymentDetails;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stand-in for the PayU India SDK's GetPaymentRelatedDetailsTask (the gateway's SDK can't be had
 * here): posts the config's data to PayU's merchant web service (through RequestApi.rewrite, so to
 * the stub server when one is set) and hands the net-banking banks of the reply,
 * {"ibiboCodes": {"netbanking": {"<bank code>": {"title": "<bank name>"}, ...}}}, to the listener.
 * A failed call or a reply without them gives a response with no banks.
 */
public class GetPaymentRelatedDetailsTask extends AsyncTask<PayuConfig, Void, PayuResponse> {
    private static final String TAG = "PayU";
    private static final String PRODUCTION_URL = "https://info.payu.in/merchant/postservice.php?form=2";
    private static final String TEST_URL = "https://mobiletest.payu.in/merchant/postservice?form=2";
    private final PaymentRelatedDetailsListener listener;

    public GetPaymentRelatedDetailsTask(PaymentRelatedDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    protected PayuResponse doInBackground(PayuConfig... configs) {
        PayuConfig config = configs[0];
        String url = RequestApi.rewrite(config.getEnvironment() == 0 ? PRODUCTION_URL : TEST_URL);
        try {
            return new PayuResponse(parseNetBanks(post(url, config.getData())));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "payment related details failed: " + e);
            return new PayuResponse(null);
        }
    }

    private static String post(String url, String data) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(data.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static ArrayList<PaymentDetails> parseNetBanks(String reply) throws JSONException {
        JSONObject json = new JSONObject(reply);
        JSONObject codes = json.optJSONObject("ibiboCodes");
        JSONObject netBanking = codes == null ? null : codes.optJSONObject("netbanking");
        if (netBanking == null) {
            Log.e(TAG, "no net banks in the reply: " + json.optString("msg", reply));
            return null;
        }
        ArrayList<PaymentDetails> banks = new ArrayList<>();
        for (Iterator<String> keys = netBanking.keys(); keys.hasNext(); ) {
            String code = keys.next();
            banks.add(new PaymentDetails(code, netBanking.getJSONObject(code).getString("title")));
        }
        return banks;
    }

    @Override
    protected void onPostExecute(PayuResponse response) {
        listener.onPaymentRelatedDetailsResponse(response);
    }
}
