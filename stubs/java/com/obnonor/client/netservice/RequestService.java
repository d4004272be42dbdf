// Plain stand-in for the client renderer's page loader; the real client is a separate runtime.
package com.obnonor.client.netservice;

import com.obnonor.client.ClientSession;
import com.obnonor.xml.Element;

import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

public class RequestService
{
	private ClientSession _session;
	private String _documentBase;

	public RequestService(ClientSession session, String documentBase)
	{
		_session = session;
		_documentBase = documentBase;
	}

	public void retrieveAndProcess(String page) throws NetServiceException
	{
		try
		{
			String address = _documentBase != null ? new URL(new URL(_documentBase), page).toString()
			                                       : page.contains(":/") ? page : new java.io.File(page).toURI().toString();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			org.w3c.dom.Element root = factory.newDocumentBuilder().parse(address).getDocumentElement();
			synchronized (_session.getUiDocument().getDomSynchronizationObject())
			{
				_session.getUiDocument().getRootElement().appendChild(toUiElement(root));
			}
		}
		catch (Exception e)
		{
			throw new NetServiceException(e);
		}
	}

	private static Element toUiElement(org.w3c.dom.Element element)
	{
		Element result = new Element(element.getLocalName());
		for (int i = 0; i < element.getAttributes().getLength(); i++)
		{
			Node attribute = element.getAttributes().item(i);
			result.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof org.w3c.dom.Element)
			{
				result.appendChild(toUiElement((org.w3c.dom.Element) child));
			}
		}
		return result;
	}
}
