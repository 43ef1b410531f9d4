/*
 * Request body for account sign-up: name, email, mobile, password and countryCodeMobile.
 */
package com.app.zorooms.network.requestbeans;

public class SignUp {

    public String name;
    public String email;
    public String mobile;
    public String password;
	public String countryCodeMobile;
}
