/*
 * Request body for email-and-password login, with fields email and password.
 */
package com.app.zorooms.network.requestbeans;

public class UserLogin {
	public String email;
	public String password;
}
