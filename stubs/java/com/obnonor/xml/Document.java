// Plain stand-in for the client renderer's UI document; the real client is a separate runtime.
package com.obnonor.xml;

public class Document
{
	private Element _rootElement = new Element("document");

	public Element getRootElement()
	{
		return _rootElement;
	}

	public Object getDomSynchronizationObject()
	{
		return this;
	}
}
