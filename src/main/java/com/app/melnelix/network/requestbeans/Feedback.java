package com.app.melnelix.network.requestbeans;

/**
 * Same shape as SendFeedback: a single free-text feedback field.
 */
public class Feedback {
	public String feedback;
}
