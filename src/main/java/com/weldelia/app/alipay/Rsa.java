/*
 * Builds the sign value for an Alipay order string. It decodes the Base64 PKCS#8 key, loads it as
 * an RSA private key, and signs the UTF-8 bytes of the content.
 */
package com.weldelia.app.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA签名 of the Alipay order text (sign_type "RSA").
 */
public class Rsa {

	/**
	 * Name passed to Signature.getInstance: a SHA-1 digest signed with RSA.
	 */
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/**
	 * Signs content (UTF-8) with SHA1withRSA using privateKey, a Base64 PKCS#8 key, and returns the
	 * signature in Base64 on one line. A key that can't be read gives "", never null.
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line; DEFAULT would insert a line break every 76
			// characters.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a bad key, a missing algorithm or null content, returns ""
			// instead of throwing.
			return "";
		}
	}
}
