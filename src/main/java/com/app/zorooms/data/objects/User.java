/*
 * Jackson shape for a user or login response: identity and contact fields, profile and
 * mobile-verification flags, a session token, a referral code and a zocash value kept as a string.
 * None of the fields is annotated, so JSON keys must match these camelCase names exactly. Every
 * flag and number is boxed, leaving null when the response omits it.
 */
package com.app.zorooms.data.objects;

public class User {

    public String username;
    public Boolean profileComplete;
    public Integer userId;
    public Boolean success;
    public String name;
    public String mobile;
    public String image;
    public String message;
    public String email;
    public String zocash;
    public String referralCode;
    public String sessionToken;
    public Boolean isMobileVerified;
    public String countryCodeMobile;

    @Override
    public String toString() {
        return "{" +
                "username='" + username + '\'' +
                ", profileComplete=" + profileComplete +
                ", userId=" + userId +
                ", success=" + success +
                ", name='" + name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", image='" + image + '\'' +
                ", message='" + message + '\'' +
                ", email='" + email + '\'' +
                ", zocash='" + zocash + '\'' +
                ", referralCode='" + referralCode + '\'' +
                ", sessionToken='" + sessionToken + '\'' +
                ", isMobileVerified=" + isMobileVerified +
                ", countryCodeMobile='" + countryCodeMobile + '\'' +
                '}';
    }
}
