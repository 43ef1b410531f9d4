/*
 * Jackson shape for a referral response: the user's code and share URL, reward amounts, share
 * texts for several channels and an activity flag. Only max_amount, referred_amount and
 * referrer_amount are renamed through @JsonProperty; every other field is matched under its own
 * camelCase name. All numbers and flags are boxed, so a missing key leaves null.
 */
package com.app.zorooms.data.objects;

import org.codehaus.jackson.annotate.JsonProperty;

public class ReferralDetail {

    public String code;
    public Boolean success;
    @JsonProperty("max_amount")
    public Integer maxAmount;
    public String url;
    @JsonProperty("referred_amount")
    public Integer referredAmount;
    public String twitter;
    @JsonProperty("referrer_amount")
    public Integer referrerAmount;
    public String highlightDescription;
    public String facebook;
    public String emailBody;
    public String emailSubject;
    public String message;
    public String generalShare;

    /**
     * With no annotation, this is matched under the key isReferralProgramActive.
     */
    public Boolean isReferralProgramActive;

    @Override
    public String toString() {
        return "{" +
                "code='" + code + '\'' +
                ", success=" + success +
                ", maxAmount=" + maxAmount +
                ", url='" + url + '\'' +
                ", referredAmount=" + referredAmount +
                ", twitter='" + twitter + '\'' +
                ", referrerAmount=" + referrerAmount +
                ", highlightDescription='" + highlightDescription + '\'' +
                ", facebook='" + facebook + '\'' +
                ", emailBody='" + emailBody + '\'' +
                ", emailSubject='" + emailSubject + '\'' +
                ", message='" + message + '\'' +
                ", generalShare='" + generalShare + '\'' +
                ", isReferralProgramActive=" + isReferralProgramActive +
                '}';
    }
}
