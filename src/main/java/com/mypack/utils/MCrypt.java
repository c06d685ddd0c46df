/*
 * Decrypts hex-encoded AES/CBC ciphertext with a key and IV fixed at construction. The cipher
 * object is created once and initialised again for every decrypt call.
 */
package com.mypack.utils;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC without padding, for text the server encrypts as hex after filling it up to whole
 * 16-byte blocks (the caller trims the decrypted text). Key and IV must be 16 bytes each.
 */
public class MCrypt {

	private IvParameterSpec ivspec;
	private SecretKeySpec keyspec;
	private Cipher cipher;

	public MCrypt(String key, String iv) {
		ivspec = new IvParameterSpec(iv.getBytes());
		keyspec = new SecretKeySpec(key.getBytes(), "AES");

		try {
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	/** @param code the encrypted bytes as hex */
	public byte[] decrypt(String code) throws Exception {
		if (code == null || code.length() == 0)
			throw new Exception("Empty string");

		// Initialising again before each doFinal restarts CBC from the IV, so every call decrypts
		// independently of the one before it.
		cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
		// With NoPadding the decoded byte count must be a multiple of 16, or doFinal throws.
		return cipher.doFinal(hexToBytes(code));
	}

	private static byte[] hexToBytes(String str) {
		// Two hex digits make one byte, so "0aff" gives {0x0a, 0xff}. An odd trailing digit is
		// dropped because len rounds down.
		int len = str.length() / 2;
		byte[] buffer = new byte[len];
		for (int i = 0; i < len; i++) {
			buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
		}
		return buffer;
	}
}
