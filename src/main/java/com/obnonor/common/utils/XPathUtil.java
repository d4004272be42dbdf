/*
 * Evaluates an XPath against a DOM element, matching names by local name, and gives null when the
 * expression fails.
 */
package com.obnonor.common.utils;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XPathUtil
{
	// Each name step becomes *[local-name()='name'], so names match whatever their namespace.
	public static NodeList evaluate(String expression, Element element)
	{
		try
		{
			String local = expression.replaceAll("(?<=^|/)([A-Za-z_][\\w.-]*)(?=[\\[/]|$)", "*[local-name()='$1']");
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate(local, element, XPathConstants.NODESET);
		}
		catch (XPathExpressionException e)
		{
			return null;
		}
	}
}
