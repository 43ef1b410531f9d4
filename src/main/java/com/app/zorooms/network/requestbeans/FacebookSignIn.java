/*
 * Request body carrying an access_token for Facebook-based sign-in.
 */
package com.app.zorooms.network.requestbeans;

public class FacebookSignIn {
	public String access_token;
}
