/*
 * Encodes text as UTF-8 bytes whatever the platform default charset.
 */
package com.obnonor.common.utils;

import java.nio.charset.StandardCharsets;

public class StringUtil
{
	public static byte[] changeToUTF8Bytes(String text)
	{
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
