/*
 * Request body for checking a coupon or apply_zocash against a stay; every value is sent as a
 * string.
 */
package com.app.zorooms.network.requestbeans;

public class VerifyOffers {
	public String checkin;
	public String checkout;
	public String hotel;
	public String room_count;
	public String coupon_code;
	public String apply_zocash;
	public String amount;
}
