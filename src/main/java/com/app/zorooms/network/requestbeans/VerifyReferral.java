/*
 * Request body sending a coupon together with its checksum for verification.
 */
package com.app.zorooms.network.requestbeans;

public class VerifyReferral {
	public String coupon;
	public String checksum;
}
