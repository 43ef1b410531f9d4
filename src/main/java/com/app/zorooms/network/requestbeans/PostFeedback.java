/*
 * Request body holding a booking_id with per-category feedback strings and a comment.
 */
package com.app.zorooms.network.requestbeans;

public class PostFeedback {
	public String booking_id;
	public String overall;
	public String food_bev;
	public String service;
	public String wifi;
	public String facility;
	public String comment;
}
