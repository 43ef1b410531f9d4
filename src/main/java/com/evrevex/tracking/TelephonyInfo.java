package com.evrevex.tracking;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The device identifiers (IMEI or MEID) of the phone's SIM slots, sent as the tracking user id.
 */
class TelephonyInfo {

	/**
	 * Returns the identifiers of the slots that have one, joined by commas. Without the
	 * READ_PHONE_STATE grant, or from Android 10 on, where the platform no longer gives these
	 * identifiers to ordinary apps, the result is "".
	 */
	static String getImeis(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuilder imeis = new StringBuilder();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int phoneCount = telephonyManager.getPhoneCount();
				for (int slot = 0; slot < phoneCount; slot++) {
					String id = telephonyManager.getDeviceId(slot);
					if (id != null) {
						if (imeis.length() > 0) {
							imeis.append(',');
						}
						imeis.append(id);
					}
				}
			} else {
				String id = telephonyManager.getDeviceId();
				if (id != null) {
					imeis.append(id);
				}
			}
		} catch (SecurityException e) {
			return "";
		}
		return imeis.toString();
	}
}
