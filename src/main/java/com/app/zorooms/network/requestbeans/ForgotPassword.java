/*
 * Request body carrying the email address for a password reset.
 */
package com.app.zorooms.network.requestbeans;

public class ForgotPassword {
	public String email;

}
