package com.app.melnelix.network.requestbeans;

/**
 * Holds only the access token obtained from the Facebook login.
 */
public class FacebookSignIn {
	public String access_token;
}
