/*
 * Turns a plain password into the 32-character upper-case hex MD5 digest that is sent as the
 * request sign.
 */
package com.weldelia.app.international.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The Sign sent with every call after registering: a one-way digest of the password (MD5,
 * upper-case hex), the same the server keeps for the account.
 */
public class RequestSign {

	public static String secondSectorSign(String plainPassword) {
		try {
			StringBuilder sign = new StringBuilder();
			// UTF-8 bytes make non-ASCII passwords hash the same on every device; each signed byte
			// prints as two hex digits, e.g. -1 gives "FF".
			for (byte b : MessageDigest.getInstance("MD5").digest(plainPassword.getBytes(StandardCharsets.UTF_8))) {
				sign.append(String.format("%02X", b));
			}
			return sign.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5, so this branch is not expected to
			// run.
			throw new IllegalStateException(e);
		}
	}
}
