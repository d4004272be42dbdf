/*
 * Builds namespace-aware DOM documents from a string or a file. parse passes errors to the caller,
 * while read turns any failure into null.
 */
package com.obnonor.common.xml;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XmlParser
{
	private static DocumentBuilder builder() throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Needed so that prefixes, namespace URIs and local-name() lookups work on the parsed
		// nodes.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder();
	}

	public static Document parse(String xmlText) throws Exception
	{
		return builder().parse(new InputSource(new StringReader(xmlText)));
	}

	public static Document read(String path)
	{
		try
		{
			return builder().parse(new File(path));
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
