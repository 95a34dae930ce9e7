/*
 * Hashing and the AES decryption the game's protocol uses: JSON from the server comes encrypted
 * with AES under a key the server shares (DEFAULT_KEY), unless the request is not-encrypted.
 */
package com.minelor.spartanwar.utils.network;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NetUtils {
	static final String DEFAULT_KEY = "ServerSharedKey!";

	/**
	 * Lower-case hex MD5 of the text's UTF-8 bytes, 32 digits.
	 */
	public static String md5Encode(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Decrypts with AES/ECB/PKCS5Padding under DEFAULT_KEY and reads the result as UTF-8; data
	 * that does not decrypt throws.
	 */
	public static String aesDefaultDecrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DEFAULT_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
		return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
	}
}
