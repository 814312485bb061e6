package com.jalvodor.common;

import java.util.UUID;

/**
 * String helpers.
 */
public class StringUtility {

	/**
	 * A new globally unique id (a random UUID as 32 hex digits), used as the key of a stored file.
	 */
	public static String getUniqueId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
