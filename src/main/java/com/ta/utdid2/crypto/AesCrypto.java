/*
 * Encrypts and decrypts strings with AES/CBC, using a key derived from a seed string and carrying
 * the ciphertext as uppercase hex. encrypt runs generateKey, encryptBytes and toHexString, and
 * decrypt reverses this through hexToBytes and decryptBytes. Both return null rather than throw
 * when any step fails.
 */
package com.ta.utdid2.crypto;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
	
	public static String encrypt(String seed, String cleartext) {
		byte[] rawKey = null;
		try {
			// Seed and text are converted with the platform default charset, as is the result in
			// decrypt, so both sides must share it.
			rawKey = generateKey(seed.getBytes());
			byte[] result = encryptBytes(rawKey, cleartext.getBytes());
			if (result != null) {
				return toHexString(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String decrypt(String seed, String encrypted) {
		try {
			byte[] rawKey = generateKey(seed.getBytes());
			byte[] enc = hexToBytes(encrypted);
			byte[] result = decryptBytes(rawKey, enc);
			return new String(result);
		} catch (Exception ex) {
		}
		// Reached on any failure, such as wrong key bytes, bad padding or malformed hex; unlike
		// encrypt, nothing is printed.
		return null;
	}

	// Derives a 128-bit AES key deterministically from the seed
	private static byte[] generateKey(byte[] seed) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		// The generator is seeded before kgen draws from it, which ties the key bits to the seed
		// bytes.
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		sr.setSeed(seed);
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		return skey.getEncoded();
	}

	private static byte[] encryptBytes(byte[] keyBytes, byte[] clear)
			throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// decryptBytes builds the IV the same way, so no IV is stored alongside the ciphertext.
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec,
				new IvParameterSpec(new byte[cipher.getBlockSize()]));
		return cipher.doFinal(clear);
	}

	private static byte[] decryptBytes(byte[] keyBytes, byte[] encrypted)
			throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec,
				new IvParameterSpec(new byte[cipher.getBlockSize()]));
		return cipher.doFinal(encrypted);
	}

	public static byte[] hexToBytes(String source) {
		// Each byte comes from two hex digits; an odd trailing digit is dropped, and a non-hex
		// pair throws. "FF" parses to 255, and byteValue gives -1.
		byte[] bytes = new byte[source.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = Integer.valueOf(source.substring(i * 2, i * 2 + 2), 16)
					.byteValue();
		}
		return bytes;
	}

	public static String toHexString(byte[] array) {
		// null yields an empty string, not null.
		if (array == null) {
			return "";
		}
		final StringBuffer buf = new StringBuffer(array.length * 2);
		for (int i = 0; i < array.length; i++) {
			appendHexByte(buf, array[i]);
		}
		return buf.toString();
	}

	private static final String HEX = "0123456789ABCDEF";

	private static void appendHexByte(StringBuffer buf, byte b) {
		// The high nibble comes first, and masking with 0x0f removes sign extension. For byte -1,
		// (-1 >> 4) & 0x0f is 15, so the output is "FF".
		buf.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

}
