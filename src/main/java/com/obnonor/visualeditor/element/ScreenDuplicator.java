package com.obnonor.visualeditor.element;

import com.obnonor.common.xml.SchemaParser;

public class ScreenDuplicator
{
	public static final String HTML_UI_NAMESPACE = "http://openxal.org/ui/html";

	public static boolean isAjaxSpecificElement(ElementModel element)
	{
		return HTML_UI_NAMESPACE.equals(element.getNamespaceUri());
	}

	/**
	 * An HTML UI tag that the schema does not declare was added by a plug-in.
	 */
	public static boolean isAjaxPlugin(SchemaParser parser, ElementModel element)
	{
		return isAjaxSpecificElement(element) && parser.getComplexType(element.getLocalName()) == null;
	}
}
