// Plain stand-in for the client renderer's UI DOM node; the real client is a separate runtime.
package com.obnonor.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Element
{
	private String _name;
	private Map<String, String> _attributes = new LinkedHashMap<String, String>();
	private List<Element> _children = new ArrayList<Element>();

	public Element(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}

	public void setAttribute(String name, String value)
	{
		_attributes.put(name, value);
	}

	public String getAttribute(String name)
	{
		return _attributes.get(name);
	}

	public void appendChild(Element child)
	{
		_children.add(child);
	}

	public void removeChild(Element child)
	{
		_children.remove(child);
	}

	public List<Element> getChildren()
	{
		return _children;
	}
}
