/*
 * Request body wrapping the booking payload as one string, booking_data.
 */
package com.app.zorooms.network.requestbeans;

public class CreateBooking {
	public String booking_data;
}
