/*
 * Provides an MD5 digest rendered as text and a decoder from uppercase hex text to a string, both
 * using the platform default charset.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
	private static String HEX_CHARS = "0123456789ABCDEF";

	public static String md5(String str) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		digest.update(str.getBytes());
		return bytesToString(digest.digest());
	}

	/**
	 * Appends each byte as a signed decimal number with no separator; for example, byte -1 adds
	 * "-1".
	 */
	private static String bytesToString(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
			sb.append(bytes[i]);
		return sb.toString();
	}

	/**
	 * Turns each pair of characters into one byte, so "41" becomes 65; the input needs an even
	 * length and only the characters 0-9 and A-F.
	 */
	public static String hexDecode(String value) {
		int i, l;
		ByteArrayOutputStream bos = new ByteArrayOutputStream(value.length() / 2);
		for (i = 0, l = value.length(); i < l; i += 2)
			bos.write(HEX_CHARS.indexOf(value.charAt(i)) << 4 | HEX_CHARS.indexOf(value.charAt(i + 1)));

		return new String(bos.toByteArray());
	}
}
