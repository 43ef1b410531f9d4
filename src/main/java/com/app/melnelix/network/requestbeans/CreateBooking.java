package com.app.melnelix.network.requestbeans;

/**
 * The booking payload travels as an already encoded String, not as a nested object.
 */
public class CreateBooking {
	public String booking_data;
}
