package com.ta.utdid2.crypto;

/**
 * The utdid2 crypto helper DeviceIdUtils calls: an int as 4 bytes, high byte first.
 */
public class ByteUtils {

	public static byte[] getBytes(int value) {
		return new byte[]{
				(byte) (value >>> 24),
				(byte) (value >>> 16),
				(byte) (value >>> 8),
				(byte) value};
	}
}
