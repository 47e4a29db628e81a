package calbelia.mafamily.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * MD5摘要，32位小写十六进制
	 */
	public static String getMD5(byte[] source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source);
			char[] str = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// A byte is sign-extended to int, so only the low nibble is kept after the shift.
				// For example, byte 0xAB (-85) gives "ab".
				str[2 * i] = HEX[digest[i] >>> 4 & 0xf];
				str[2 * i + 1] = HEX[digest[i] & 0xf];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {
			// Callers that use this as a file name get null here.
			return null;
		}
	}
}
