/*
 * Turns a short string into hexadecimal AES ciphertext and back, using one fixed key held in the
 * class. crypt pads the UTF-8 bytes with spaces to a whole number of 16-byte blocks, encrypts them
 * through cipher and hex-encodes the result. decrypt undoes the hex and the AES but leaves the
 * padding in place.
 */
package com.solsatra.android.GAND.GloftSOMP;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of short values before they are stored. The text is padded with spaces to the block size,
 * which callers strip after decrypting, and the result is written as hexadecimal text.
 */
public class AESEncrypter {
	private static final byte[] KEY = "GloftSOMPStorage".getBytes(StandardCharsets.UTF_8);

	public static String crypt(String text) {
		try {
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			// A block is always added: 3 bytes give size 16, and 16 bytes give 32, so a full block
			// gains 16 spaces.
			int size = (bytes.length / 16 + 1) * 16;
			StringBuilder padded = new StringBuilder(text);
			// The loop counts from the byte length rather than the character length, and a space
			// is one byte in UTF-8, so multibyte text still fills exactly to size.
			for (int i = bytes.length; i < size; i++)
				padded.append(' ');
			byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(padded.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : out)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String hex) throws Exception {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"));
		return cipher;
	}
}
