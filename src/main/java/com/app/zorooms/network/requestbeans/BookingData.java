/*
 * Request body for creating a booking. The Jackson annotation omits null fields, but the int and
 * boolean fields are always written.
 */
package com.app.zorooms.network.requestbeans;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
public class BookingData {
	public String hotel_id;
	public String room_count;
	public int room_category;
	public String checkin;
	public String checkout;
	public GuestData guest;
	public String countryCodeMobile;
	public boolean pay_at_hotel;
	public String coupon_code;
	public boolean apply_zocash;
}
