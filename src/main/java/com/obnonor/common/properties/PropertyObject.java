/*
 * Converts colors between SWT RGB values and either "r, g, b" decimal triples or "#rrggbb" hex
 * strings.
 */
package com.obnonor.common.properties;

import org.eclipse.swt.graphics.RGB;

public class PropertyObject
{
	public static RGB convertToRGB(String color)
	{
		String[] parts = color.split(",");
		if (parts.length == 3)
			return new RGB(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
		// Any other form is parsed as hex, and bad text throws NumberFormatException. For example,
		// "#ff8000" gives 0xff8000, so red is 255, green 128 and blue 0.
		int value = Integer.parseInt(color.replace("#", ""), 16);
		return new RGB(value >> 16, value >> 8 & 255, value & 255);
	}

	public static String rgbToHex(RGB rgb)
	{
		return String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
	}
}
