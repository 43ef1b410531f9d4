package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the PayU India SDK's PayuConfig (the gateway's SDK can't be had here): a post string
 * and the PayU environment it goes to (0 production, else PayU's mobile test host), handed to the
 * task or the payment screen.
 */
public class PayuConfig implements Parcelable {
    private String data;
    private int environment;

    public PayuConfig() {
    }

    private PayuConfig(Parcel in) {
        data = in.readString();
        environment = in.readInt();
    }

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public int getEnvironment() { return environment; }
    public void setEnvironment(int environment) { this.environment = environment; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(data);
        out.writeInt(environment);
    }

    public static final Creator<PayuConfig> CREATOR = new Creator<PayuConfig>() {
        @Override
        public PayuConfig createFromParcel(Parcel in) {
            return new PayuConfig(in);
        }

        @Override
        public PayuConfig[] newArray(int size) {
            return new PayuConfig[size];
        }
    };
}
