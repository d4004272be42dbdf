/*
 * Reads the project's web tools component settings file from disk and pulls out its context-root
 * property with a namespace-agnostic XPath.
 */
package com.obnonor.common.wtp.xml;

import com.obnonor.common.utils.XPathUtil;
import com.obnonor.common.xml.XmlParser;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class WebToolsProjectInfoParser
{
	private IProject _project;

	public WebToolsProjectInfoParser(IProject project)
	{
		_project = project;
	}

	// "/" plus the context root of the web tools settings, or null.
	public String getContextName()
	{
		Document document = XmlParser.read(_project.getLocation().toFile() + "/.settings/org.eclipse.wst.common.component");
		if (document == null)
			return null;
		NodeList nodes = XPathUtil.evaluate("//property[@name = 'context-root']/@value", document.getDocumentElement());
		// The first match in document order wins. For example, value "shop" gives "/shop", and a
		// missing file or property gives null.
		return nodes.getLength() == 0 ? null : "/" + nodes.item(0).getNodeValue();
	}
}
