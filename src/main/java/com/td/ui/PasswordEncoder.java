/*
 * Hashes a password into the form the API expects and returns it as a 32-character lowercase hex
 * string.
 */
package com.td.ui;

import java.security.MessageDigest;

/**
 * The form in which a password travels to the API: the lowercase hex MD5 of its UTF-8 bytes.
 */
public final class PasswordEncoder {

	public static String encode(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			// Checked exceptions come back unchecked, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}
}
