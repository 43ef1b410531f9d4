/*
 * Request body naming the booking_id whose invoice should be emailed.
 */
package com.app.zorooms.network.requestbeans;

public class EmailInvoiceBooking {
	public String booking_id;
}
