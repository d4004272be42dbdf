// Plain stand-in for the client renderer's design-time selection; the real client is a separate runtime.
package com.obnonor.client.visualeditor;

import com.obnonor.xml.Element;

import java.util.Vector;

public class VisualEditor
{
	private Vector<Element> _selection = new Vector<Element>();

	public void clearSelection()
	{
		_selection.clear();
	}
}
