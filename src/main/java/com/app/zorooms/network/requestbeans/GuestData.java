/*
 * Guest name, mobile and email, nested inside BookingData as guest.
 */
package com.app.zorooms.network.requestbeans;

public class GuestData {
	public String name;
	public String mobile;
	public String email;
}
