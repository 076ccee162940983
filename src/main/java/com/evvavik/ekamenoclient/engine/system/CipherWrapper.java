package com.evvavik.ekamenoclient.engine.system;

import android.content.Context;

import com.evvavik.ekamenoclient.engine.SystemConfig;
import com.evvavik.ekamenoclient.engine.tools.Security;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Ciphers and deciphers the payload of a frame by its message type. SIGN and LOGIN go RSA with the
 * server's public key, and their replies come RSA with this device's public key; ACTIONS go AES
 * with the command key the login reply hands over; UNKNOWN travels plain.
 */
public class CipherWrapper {

	private static final String RSA = "RSA/ECB/PKCS1Padding";
	private static final String PRIVATE_KEY = "RSAPRIVATEKEY";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static Security aes = new Security();

	public static String cipher(String json, SystemTools.messageTypes messageType, Context ctx) throws Exception {
		switch (messageType) {
			case SIGN:
			case LOGIN:
				Key serverKey = KeyFactory.getInstance("RSA").generatePublic(
						new X509EncodedKeySpec(Security.fromBase64(SystemConfig.getRSApublicKey())));
				return Security.toBase64(rsa(Cipher.ENCRYPT_MODE, serverKey, json.getBytes(UTF8)));
			case ACTIONS:
				return aes.AESencrypt(json);
			default:
				return json;
		}
	}

	public static String decipher(String data, SystemTools.messageTypes messageType, Context ctx) throws Exception {
		switch (messageType) {
			case SIGN:
			case LOGIN:
				Key deviceKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
						Security.fromBase64(SystemTools.getSharedPreferencesString(ctx, PRIVATE_KEY))));
				return new String(rsa(Cipher.DECRYPT_MODE, deviceKey, Security.fromBase64(data)), UTF8);
			case ACTIONS:
				return aes.AESdecrypt(data.getBytes(UTF8));
			default:
				return data;
		}
	}

	/**
	 * RSA in blocks that fit the key: 11 bytes of PKCS1 padding less than the key when ciphering,
	 * the key's size when deciphering.
	 */
	private static byte[] rsa(int mode, Key key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(RSA);
		cipher.init(mode, key);
		int keyBytes = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		int block = (mode == Cipher.ENCRYPT_MODE) ? keyBytes - 11 : keyBytes;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += block) {
			out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
		}
		return out.toByteArray();
	}

	/**
	 * Makes this device's RSA pair, keeps the private key in the device's preferences and returns
	 * the public key in Base64.
	 */
	public static String generateRSAKeys(Context ctx) throws NoSuchAlgorithmException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		SystemTools.putSharedPreferencesString(ctx, PRIVATE_KEY, Security.toBase64(pair.getPrivate().getEncoded()));
		return Security.toBase64(pair.getPublic().getEncoded());
	}

	/**
	 * Loads the command key of a login reply; from then on ACTIONS frames are ciphered with it.
	 */
	public static void loadAESKey(String commandKey) {
		Security newKey = new Security();
		newKey.AESLoadKey(commandKey);
		aes = newKey;
	}

	public static boolean isAESReady() {
		return aes.isKeyLoaded();
	}
}
