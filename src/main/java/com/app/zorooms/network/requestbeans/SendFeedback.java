/*
 * Request body carrying a single feedback string, shaped like Feedback.
 */
package com.app.zorooms.network.requestbeans;

public class SendFeedback {
	public String feedback;
}
