/* Stand-in for the family server's side of the app's encryption (TripleDESUtil/MD5): the same algorithm, plain Java. */
package standin.server;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The "gpc" payload cipher. sourceKey = id + md5hex(String(Long.parseLong(id) * id.length()) + secret) + secret;
 * key = Base64-decode(md5hex(sourceKey)) (24 bytes); IV = last 8 chars of sourceKey; DESede/CBC/NoPadding over
 * URLEncode(text) zero-padded to a multiple of 8 (at least one byte); output standard Base64 without line breaks.
 */
public final class Crypto {
	private Crypto() {
	}

	/** 32 lower-case hex chars, as the app's MD5.getMD5. */
	public static String md5hex(byte[] source) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(source);
			StringBuilder sb = new StringBuilder(32);
			for (byte b : d) {
				sb.append(Character.forDigit((b >>> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String md5hex(String s) {
		return md5hex(s.getBytes(StandardCharsets.UTF_8));
	}

	static String sourceKey(String id, String secret) {
		String temp = (Long.parseLong(id) * id.length()) + secret;
		return id + md5hex(temp.getBytes(StandardCharsets.UTF_8)) + secret;
	}

	private static Cipher cipher(int mode, String id, String secret) throws Exception {
		String sk = sourceKey(id, secret);
		byte[] key = Base64.getDecoder().decode(md5hex(sk.getBytes(StandardCharsets.UTF_8)));
		byte[] iv = sk.substring(sk.length() - 8).getBytes(StandardCharsets.UTF_8);
		SecretKey k = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key));
		Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
		c.init(mode, k, new IvParameterSpec(iv));
		return c;
	}

	/** Encrypts as TripleDESUtil.CBCEncode does; "" when id is not a number. */
	public static String encode(String id, String secret, String text) {
		try {
			byte[] src = URLEncoder.encode(text, "UTF-8").getBytes(StandardCharsets.UTF_8);
			byte[] data = new byte[src.length + 8 - (src.length % 8)];
			System.arraycopy(src, 0, data, 0, src.length);
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, id, secret).doFinal(data));
		} catch (Exception e) {
			return "";
		}
	}

	/** Decrypts as TripleDESUtil.CBCDecode does (padding zeros removed); null when it cannot be read. */
	public static String decode(String id, String secret, String b64) {
		try {
			// a form body may turn '+' into ' ' when the sender does not escape it
			byte[] data = Base64.getDecoder().decode(b64.trim().replace(' ', '+'));
			byte[] plain = cipher(Cipher.DECRYPT_MODE, id, secret).doFinal(data);
			int n = plain.length;
			while (n > 0 && plain[n - 1] == 0) {
				n--;
			}
			return URLDecoder.decode(new String(plain, 0, n, StandardCharsets.UTF_8), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
