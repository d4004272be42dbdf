/*
 * Checks two shared helpers. Color parsing takes hex with or without a leading hash, in either
 * letter case, and decimal triples, and each form gives one RGB that formats back as lowercase hex
 * with a hash. XPath lookups match element names without their namespace prefixes.
 */
package com.obnonor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obnonor.common.properties.PropertyObject;
import com.obnonor.common.xml.XmlParser;

import org.eclipse.swt.graphics.RGB;
import org.junit.Test;
import org.w3c.dom.Element;

public class UtilTest
{
	@Test
	public void colorsReadInEachForm()
	{
		RGB rgb = new RGB(255, 10, 171);
		assertEquals(rgb, PropertyObject.convertToRGB("#ff0aab"));
		assertEquals(rgb, PropertyObject.convertToRGB("FF0AAB"));
		// The irregular spacing after the commas shows that whitespace around the separators is
		// accepted.
		assertEquals(rgb, PropertyObject.convertToRGB("255, 10,171"));
		assertEquals("#ff0aab", PropertyObject.rgbToHex(rgb));
	}

	@Test
	public void xpathIgnoresNamespaces() throws Exception
	{
		Element root = XmlParser.parse("<xal xmlns:m='http://openxal.org/core/mco'>"
			+ "<m:declarations><m:mco id='a'/><m:mco id='b'/></m:declarations></xal>").getDocumentElement();
		assertEquals(1, XPathUtil.evaluate("//declarations", root).getLength());
		assertEquals("b", ((Element) XPathUtil.evaluate("//mco[@id = 'b']", root).item(0)).getAttribute("id"));
		// An unclosed predicate makes evaluate return null, not throw.
		assertNull(XPathUtil.evaluate("//mco[", root));
	}
}
