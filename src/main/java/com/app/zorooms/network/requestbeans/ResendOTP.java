/*
 * Request body naming the booking_id whose OTP is sent again.
 */
package com.app.zorooms.network.requestbeans;

public class ResendOTP {
	public String booking_id;
}
