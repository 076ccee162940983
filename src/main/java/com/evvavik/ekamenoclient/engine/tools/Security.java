package com.evvavik.ekamenoclient.engine.tools;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing, Base64 and the AES cipher of the protocol: AES/CBC/PKCS5Padding, the IV in front of the
 * ciphered bytes, the whole in Base64.
 */
public class Security {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String AES = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private SecretKeySpec key;

	/**
	 * A one-way hash of a password (PBKDF2 with a salt made from the password's SHA-256), in
	 * Base64, so the same password always gives the same hash.
	 */
	public static String hashString(String text) throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] salt = MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF8));
		PBEKeySpec spec = new PBEKeySpec(text.toCharArray(), salt, 1000, 256);
		byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		return toBase64(hash);
	}

	public static String toBase64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] fromBase64(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}

	/**
	 * Loads the AES key given in Base64.
	 */
	public void AESLoadKey(String base64Key) {
		key = new SecretKeySpec(fromBase64(base64Key), "AES");
	}

	public boolean isKeyLoaded() {
		return key != null;
	}

	public String AESencrypt(String text) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] ciphered = cipher.doFinal(text.getBytes(UTF8));
		byte[] out = new byte[IV_LENGTH + ciphered.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(ciphered, 0, out, IV_LENGTH, ciphered.length);
		return toBase64(out);
	}

	/**
	 * Deciphers the Base64 text held in data (IV in front) and returns the plain text.
	 */
	public String AESdecrypt(byte[] data) throws Exception {
		byte[] raw = fromBase64(new String(data, UTF8).trim());
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(raw, 0, IV_LENGTH));
		return new String(cipher.doFinal(raw, IV_LENGTH, raw.length - IV_LENGTH), UTF8);
	}
}
