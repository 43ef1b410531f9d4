/*
 * Request body registering the device's push_token with the server.
 */
package com.app.zorooms.network.requestbeans;

public class PushToken {
	public String push_token;
}
