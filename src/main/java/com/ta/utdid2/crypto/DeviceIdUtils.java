/*
 * Supplies device identifiers, reading IMEI and IMSI from TelephonyManager. When either is null,
 * empty or throws, it falls back to a random 16-byte ID from generateUtdid.
 */
package com.ta.utdid2.crypto;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.util.Random;

public class DeviceIdUtils {
	
	// 16 bytes from seconds, nano time and two random ints, Base64 encoded without wrapping
	public final static String generateUtdid() {
		int timeStamp = (int) (System.currentTimeMillis() / 1000);
		// Only the low 32 bits of nanoTime are kept.
		int sysTimeNsl = (int) System.nanoTime();
		int random1 = new Random().nextInt();
		int random2 = new Random().nextInt();
		byte[] timeStampByte = ByteUtils.getBytes(timeStamp);
		byte[] sysTimeNslByte = ByteUtils.getBytes(sysTimeNsl);
		byte[] random1Byte = ByteUtils.getBytes(random1);
		byte[] random2Byte = ByteUtils.getBytes(random2);
		byte[] result = new byte[16];
		System.arraycopy(timeStampByte, 0, result, 0, 4);
		System.arraycopy(sysTimeNslByte, 0, result, 4, 4);
		System.arraycopy(random1Byte, 0, result, 8, 4);
		System.arraycopy(random2Byte, 0, result, 12, 4);
		// 16 bytes encode to 24 Base64 characters ending in "=="; NO_WRAP keeps them on one line.
		return Base64.encodeToString(result,
				Base64.NO_WRAP);
	}

	public static String getImei(Context context) {
		String imei = null;
		try {
			if (context != null) {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					imei = telephonyManager.getDeviceId();
				}
			}
		} catch (Exception e) {
		}
		// The fallback is a new random value on each call, so repeated calls need not agree.
		if (StringUtils.isEmpty(imei)) {
			imei = generateUtdid();
		}
		return imei;
	}

	public static String getImsi(Context context) {
		String imsi = null;
		try {
			if (context != null) {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					imsi = telephonyManager.getSubscriberId();
				}
			}
		} catch (Exception e) {
		}
		// As in getImei, callers may receive a 24-character Base64 ID in place of an IMSI.
		if (StringUtils.isEmpty(imsi)) {
			imsi = generateUtdid();
		}
		return imsi;
	}
}
