/*
 * Encrypts and decrypts strings with Triple DES in CBC mode, deriving both the key and the IV from
 * a uid and a random string. CBCEncode URL-encodes the text, zero-pads it to whole 8-byte blocks
 * with bytesEnTrans and returns Base64. CBCDecode reverses this, and getJsonObjStr/getJsonArrStr
 * cut off the padding left over after decryption. Both directions rebuild the same key material
 * through getSourceKey, so the same uid and random must be passed to each. Failures are logged and
 * give "".
 */
package calbelia.mafamily.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.mofind.android.base.L;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDESUtil {
	private static final String TAG = "TripleDESUtil";
	private static final String METHOD = "DESEDE";
	/**
	 * NoPadding makes the cipher reject input that is not a multiple of 8 bytes, which is why
	 * CBCEncode pads with bytesEnTrans first.
	 */
	private static final String MODE_CBC = "DESEDE/CBC/NoPadding";

	/**
	 * 加密，加密方式 DESEDE/CBC/NoPadding
	 * @param uid uid
	 * @param random random
	 * @param encodeData 加密数据
	 * @return 加密后字符串
	 */
	public static String CBCEncode(String uid, String random, String encodeData) {
		String result = "";
		try {
			// URLEncoder output contains no zero bytes, since a NUL character would be written as
			// %00, so the zeros appended by bytesEnTrans can be told apart from the content.
			byte[] data = bytesEnTrans(URLEncoder.encode(encodeData, "UTF-8").getBytes("UTF-8"));
			byte[] key = getKeyBytes(uid, random);
			byte[] keyiv = getIVBytes(uid, random);
			result = Base64.encodeToString(des3EncodeCBC(key, keyiv, data),
					Base64.NO_WRAP);

		} catch (Exception e) {
			L.e("maf", "error--", e);
		}
		return result;
	}

	/**
	 * 解密，加密方式 DESEDE/CBC/NoPadding
	 * @param uid uid
	 * @param random random
	 * @param decodeData 解密数据
	 * @return 解密后字符串
	 */
	public static String CBCDecode(String uid, String random, String decodeData) {
		String result = "";

		byte[] bCBCDeStr;
		try {
			byte[] datas = Base64.decode(decodeData, Base64.NO_WRAP);

			byte[] key = getKeyBytes(uid, random);
			byte[] keyiv = getIVBytes(uid, random);

			bCBCDeStr = des3DecodeCBC(key, keyiv, datas);

			// The padding zeros survive decryption and URL decoding as trailing characters of this
			// string.
			result = URLDecoder.decode(new String(bCBCDeStr, "UTF-8"), "UTF-8");
		} catch (Exception e) {
			L.e("maf", "error--", e);
		}

		return result;

	}

	public static String getJsonObjStr(String uid, String random, String decodeData) {
		String result = CBCDecode(uid, random, decodeData);

		if (TextUtils.isEmpty(result)) {
			return "";
		} else {
			// Cuts everything after the last '}', which drops the trailing zero padding; with no
			// '}', lastIndexOf gives -1 and the result is "".
			return result.substring(0, result.lastIndexOf('}') + 1);
		}
	}
	
	public static String getJsonArrStr(String uid, String random, String decodeData) {
		String result = CBCDecode(uid, random, decodeData);

		if (TextUtils.isEmpty(result)) {
			return "";
		} else {
			return result.substring(0, result.lastIndexOf(']') + 1);
		}
	}

	/**
	 * 获取秘钥源
	 * @param uid uid
	 * @param random random
	 * @return 秘钥源
	 */
	private static String getSourceKey(String uid, String random) {

		// uid must parse as a long, or NumberFormatException is thrown and then caught by the
		// public callers. Example: uid "12" and random "ab" give 12 * 2 = 24, so temp is "24ab".
		String temp = (Long.parseLong(uid) * uid.length()) + random;

		String middle = MD5.getMD5(temp.getBytes());

		// The digest sits between uid and random, so the key source always ends with random.
		String sourceKey = uid + middle + random;

		return sourceKey;

	}

	/**
	 * 获取key
	 * @param uid uid
	 * @param random random
	 * @return key
	 */
	private static byte[] getKeyBytes(String uid, String random) {

		String sourceKey = getSourceKey(uid, random);
		// 获取秘钥
		byte[] key = Base64.decode(MD5.getMD5(sourceKey.getBytes()),
				Base64.NO_WRAP);

		return key;

	}
	/**
	 * 根据uid和random获取iv（秘钥源的最后8个字符）
	 * @param uid uid
	 * @param random random
	 * @return iv
	 */
	private static byte[] getIVBytes(String uid, String random) {
		byte[] keyiv = null;

		try {
			String sourceKey = getSourceKey(uid, random);
			// Takes the last 8 characters of the key source, which come wholly from random when
			// random has at least 8 characters; DESede in CBC mode needs an 8-byte IV.
			keyiv = sourceKey.substring(sourceKey.length() - 8,
					sourceKey.length()).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			L.e("maf", "error--", e);
		}
		return keyiv;

	}

	/**
	 * 末尾补0到8字节的整数倍（至少补1个字节）
	 * @param src src
	 * @return 补齐后的数据
	 */
	private static byte[] bytesEnTrans(byte[] src) {
		int srcLen = src.length;
		int dstLen;
		byte[] dst;
		// Always adds between 1 and 8 bytes: 13 bytes become 13 + 8 - 5 = 16, while 16 bytes
		// become 24, a full extra block. The added bytes are zero because a new Java array is
		// zero-filled.
		dstLen = (srcLen + 8) - (srcLen % 8);
		dst = new byte[dstLen];
		System.arraycopy(src, 0, dst, 0, srcLen);

		return dst;

	}

	/**
	 * 将unicode字符串转化为原文本
	 * @param unicodeStr unicode
	 * @return 原文本
	 */
	public static String decodeUnicode(String unicodeStr) {
		if (unicodeStr == null) {
			return null;
		}
		StringBuffer retBuf = new StringBuffer();
		int maxLoop = unicodeStr.length();
		for (int i = 0; i < maxLoop; i++) {
			if (unicodeStr.charAt(i) == '\\') {
				if ((i < maxLoop - 5)
						&& ((unicodeStr.charAt(i + 1) == 'u') || (unicodeStr
								.charAt(i + 1) == 'U'))) {
					try {
						retBuf
								.append((char) Integer.parseInt(unicodeStr.substring(i + 2,
										i + 6), 16));
						i += 5;
					} catch (NumberFormatException e1) {
						retBuf.append(unicodeStr.charAt(i));
					}
				} else {
					retBuf.append(unicodeStr.charAt(i));
				}
			} else {
				retBuf.append(unicodeStr.charAt(i));
			}
		}
		return retBuf.toString();
	}

	private static byte[] des3EncodeCBC(byte[] key, byte[] keyiv, byte[] data)
			throws Exception {
		// A fresh key and Cipher are built on every call, so no cipher state is shared between
		// calls.
		DESedeKeySpec spec = new DESedeKeySpec(key);
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance(METHOD);
		SecretKey deskey = keyfactory.generateSecret(spec);
		Cipher cipher = Cipher.getInstance(MODE_CBC);
		IvParameterSpec ips = new IvParameterSpec(keyiv);
		cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
		byte[] bOut = cipher.doFinal(data);
		return bOut;
	}

	private static byte[] des3DecodeCBC(byte[] key, byte[] keyiv, byte[] data)
			throws Exception {
		DESedeKeySpec spec = new DESedeKeySpec(key);
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance(METHOD);
		SecretKey deskey = keyfactory.generateSecret(spec);
		Cipher cipher = Cipher.getInstance(MODE_CBC);
		IvParameterSpec ips = new IvParameterSpec(keyiv);
		cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
		byte[] bOut = cipher.doFinal(data);
		return bOut;
	}

}
