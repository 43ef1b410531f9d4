/*
 * Request body carrying the otp entered to verify the profile.
 */
package com.app.zorooms.network.requestbeans;

public class ProfileVerifyOTP {
	public String otp;
}
