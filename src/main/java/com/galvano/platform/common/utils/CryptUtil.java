/*
 * Static helpers that turn strings into hex text and back, either by XOR with a repeating key
 * string or by AES through javax.crypto. enCrypt and deCrypt XOR the bytes and hex-encode the
 * result. aes_encrypt and aes_decrypt take a hex key and read the hex IV stored by setIvkey, so
 * setIvkey must run before either of them. useEncryptType maps a small integer to a transformation
 * name in encryptType, which callers can pass as encType.
 */
package com.galvano.platform.common.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtil {

	public static String encryptType;
	
	public static String gKey;
	
	private static String ivkey;
	
	private CryptUtil() {}
	
	public static void setIvkey(String iv) {
		ivkey=iv;
	}
	
	/**
	 * Code 1 gives CFB8 with no padding and code 2 gives CBC with PKCS5 padding. Any other value
	 * leaves encryptType empty, a name that Cipher.getInstance cannot resolve.
	 */
	public static void useEncryptType(int encType) {
		encryptType = "";
		
		if (encType == 1) {
			encryptType = "AES/CFB8/NoPadding";
		} else if (encType == 2) {
			encryptType = "AES/CBC/PKCS5Padding";
		}
	}
	
	public static String enCrypt(String string, String keystring) throws Exception {
		if (string == null || keystring == null) {
			throw new CryptoException("string : null or keystring : null");	
		}
		
		return byteArrayToHex(XorCrypt(string.getBytes(), keystring));
	}
	
	public static String deCrypt(String string, String keystring) throws Exception {
		if (string == null || keystring == null) {
			throw new CryptoException("string : null or keystring : null");	
		}
		
		byte[] buf = XorCrypt(hexToByteArray(string), keystring);

		return new String(buf, "UTF-8");
	}	

	/**
	 * Each output byte is the input byte XORed with the key char at i modulo the key length, so
	 * the key repeats: a key "ab" over 3 bytes uses a, b, a. XORing twice with the same key
	 * restores the input, which is why enCrypt and deCrypt share this method. An empty key makes
	 * the modulo throw ArithmeticException.
	 */
	public static byte[] XorCrypt(byte[] buf, String key) throws CryptoException {
		int len = key.length();
		byte[] encrypted = new byte[buf.length];

		for(int i = 0; i < buf.length; ++i) {
			encrypted[i] = (byte)((char)(buf[i] ^ key.charAt(i % len)));
		}
		
		return encrypted;
	}

	/**
	 * Reads two hex digits per byte, so "0aff" gives {10, -1}. An odd-length string drops its last
	 * digit, and a null or empty string returns null.
	 */
	public static byte[] hexToByteArray(String str) {
		if ((str == null) || (str.length() == 0)) {
			return null;
		}

		byte[] ba = new byte[str.length() / 2];
		for (int i = 0; i < ba.length; ++i) {
			ba[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
		}

		return ba;
	}
	
	/**
	 * Each byte is masked to 0..255, prefixed with "0" and cut to its last two chars, so 10
	 * becomes "0a" and 255 becomes "ff". A null or empty array returns null, so enCrypt of ""
	 * returns null.
	 */
	public static String byteArrayToHex(byte[] ba) {
		if ((ba == null) || (ba.length == 0)) {
			return null;
		}

		StringBuffer buf = new StringBuffer(ba.length * 2);

		for (int i = 0; i < ba.length; i++) {
			String string = "0" + Integer.toHexString(0xff & ba[i]);
			buf.append(string.substring(string.length() - 2));
		}

		return buf.toString();
	}

	// AES/CFB8/NoPadding
	// AES/CBC/PKCS5Padding
	public static String aes_encrypt(String str, String keystring, String encType) throws Exception {
		// The hex key must decode to 16, 24 or 32 bytes, and the IV to 16 bytes, or init throws.
		// The same key and IV must be used in aes_decrypt.
		SecretKeySpec skSpec = new SecretKeySpec(hexToByteArray(keystring), "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(hexToByteArray(ivkey));

		Cipher aesCipher = Cipher.getInstance(encType);
		aesCipher.init(Cipher.ENCRYPT_MODE,  skSpec, ivSpec);
		
		byte[] encrypted = aesCipher.doFinal(str.getBytes("UTF-8"));
		return byteArrayToHex(encrypted);
	}
	
	// AES/CFB8/NoPadding
	// AES/CBC/PKCS5Padding
	public static String aes_decrypt(String str, String keystring, String encType) throws Exception {
		SecretKeySpec skSpec = new SecretKeySpec(hexToByteArray(keystring), "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(hexToByteArray(ivkey));

		Cipher aesCipher = Cipher.getInstance(encType);
		aesCipher.init(Cipher.DECRYPT_MODE,  skSpec, ivSpec);
		
		byte[] decrypted = aesCipher.doFinal(hexToByteArray(str));
		
		return new String(decrypted, "UTF-8");
	}
}
