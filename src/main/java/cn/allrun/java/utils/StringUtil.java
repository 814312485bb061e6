package cn.allrun.java.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * String helpers.
 */
public class StringUtil {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static int lastMinusId = 0;

	/** True for null and for "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** The MD5 of the UTF-8 bytes of s as 32 lower-case hex digits (null for null). */
	public static String toMD5String(String s) {
		if (s == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(32);
			for (byte b : digest) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** True for an 11-digit mainland mobile number (1, then 3-9, then nine digits). */
	public static boolean verifyPhoneNumber(String number) {
		return number != null && MOBILE.matcher(number).matches();
	}

	/**
	 * A negative id for local placeholder items: minus the current epoch second, and always below
	 * the id given before, so ids stay unique within a run and across runs.
	 */
	public static synchronized int genMinusUniqueId() {
		int id = -(int) (System.currentTimeMillis() / 1000);
		if (id >= lastMinusId) {
			id = lastMinusId - 1;
		}
		lastMinusId = id;
		return id;
	}

	/** The text of an unread-count badge: the count, or "99+" from 100 on. */
	public static String genNewMsgCountString(int count) {
		return count >= 100 ? "99+" : String.valueOf(count);
	}
}
