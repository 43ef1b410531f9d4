/*
 * Request body naming the booking_id of a booking to cancel.
 */
package com.app.zorooms.network.requestbeans;

public class CancelBooking {
	public String booking_id;
}
