/*
 * Turns a key string into a DES SecretKey held in a package-private field; bad input surfaces as
 * IllegalArgumentException.
 */
package com.vallalor.android.inds.client.util.encrypt.des;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES key holder built from a key string (its first 8 UTF-8 bytes make the key).
 */
public class CtsiDES {

	SecretKey key;

	public CtsiDES(String key) {
		try {
			this.key = SecretKeyFactory.getInstance("DES").generateSecret(
					new DESKeySpec(key.getBytes("UTF-8")));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

}
