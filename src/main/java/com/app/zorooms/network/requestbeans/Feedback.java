/*
 * Request body carrying a single feedback string from the user.
 */
package com.app.zorooms.network.requestbeans;

public class Feedback {
	public String feedback;
}
