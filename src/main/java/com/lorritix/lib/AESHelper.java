/*
 * Turns text into hex cipher text and back. encrypt encodes the text as UTF-8, encrypts it and
 * writes each byte as two hex digits. decrypt checks the hex shape, parses the pairs back to bytes
 * and reverses the cipher. Both get their Cipher from cipher, which derives the key from the
 * password on each call, so a value decrypts only under the password that made it.
 */
package com.lorritix.lib;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS5 padding) keyed by the first 16 bytes of the SHA-256 of the password. The
 * cipher text is upper-case hex, so it can go into URLs, JSON and database text as it is. The
 * same plain text and password always give the same cipher text.
 */
public class AESHelper {

	public static String encrypt(String plain, String password) {
		try {
			byte[] bytes = cipher(Cipher.ENCRYPT_MODE, password).doFinal(plain.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// The mask stops negative bytes from sign-extending, so each byte gives exactly
				// two digits (-1 gives FF). The output is therefore twice the cipher length, a
				// multiple of 32.
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (GeneralSecurityException | UnsupportedEncodingException e) {
			// Any plain text can be encrypted, so a failure here comes from the runtime's AES or
			// UTF-8 support, not from the caller's input.
			throw new IllegalStateException(e);
		}
	}

	/** Throws IllegalArgumentException when the text is not cipher text of this password. */
	public static String decrypt(String hex, String password) {
		// PKCS5 padding always produces whole 16-byte blocks, and each block is 32 hex digits.
		// Text of any other length, or with a non-hex character, cannot have come from encrypt.
		if (hex.length() % 32 != 0 || !hex.matches("[0-9A-Fa-f]*")) {
			throw new IllegalArgumentException("not AES hex text");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, password).doFinal(bytes), "UTF-8");
		} catch (GeneralSecurityException | UnsupportedEncodingException e) {
			// A wrong password usually shows up as a padding failure in doFinal, and it is
			// reported the same way as malformed hex.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * A new Cipher is built for every call, so no cipher state is shared between calls or threads.
	 */
	private static Cipher cipher(int mode, String password) throws GeneralSecurityException, UnsupportedEncodingException {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8")), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}
}
