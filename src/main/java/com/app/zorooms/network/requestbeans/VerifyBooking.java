/*
 * Request body pairing a booking_id with the otp that confirms it.
 */
package com.app.zorooms.network.requestbeans;

public class VerifyBooking {
	public String booking_id;
	public String otp;
}
