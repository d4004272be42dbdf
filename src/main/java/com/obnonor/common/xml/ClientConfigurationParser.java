/*
 * Pulls the file attribute values of tag-mapping and stylesheet elements from a client
 * configuration document, finding them anywhere by local name. A null document gives null, not an
 * empty list.
 */
package com.obnonor.common.xml;

import com.obnonor.common.utils.XPathUtil;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ClientConfigurationParser
{
	private static Vector<String> files(Document document, String step)
	{
		if (document == null)
			return null;
		// step may carry a predicate. For example, "stylesheet[@default = 'true']" becomes
		// "//stylesheet[@default = 'true']/@file", which XPathUtil then rewrites to match by local
		// name.
		NodeList nodes = XPathUtil.evaluate("//" + step + "/@file", document.getDocumentElement());
		Vector<String> files = new Vector<String>();
		for (int index = 0; index < nodes.getLength(); index++)
			files.add(nodes.item(index).getNodeValue());
		return files;
	}

	public static Vector<String> getTagMappingFiles(Document document)
	{
		return files(document, "tag-mapping");
	}

	public static Vector<String> getStylesheetFiles(Document document)
	{
		return files(document, "stylesheet");
	}

	public static String getDefaultStylesheetFiles(Document document)
	{
		Vector<String> files = files(document, "stylesheet[@default = 'true']");
		// Only the first default stylesheet in document order is returned.
		return files == null || files.isEmpty() ? null : files.get(0);
	}
}
