/*
 * Checks a proposed element ID for an input dialog, answering an error message or null.
 */
package com.obnonor.designer.views;

import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.dialogs.IInputValidator;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Accepts an ID that is an XML name and that no other element of the document uses.
 */
public class InputIDValidator implements IInputValidator
{
	private ElementModel _element;

	public InputIDValidator(ElementModel element)
	{
		_element = element;
	}

	public String isValid(String id)
	{
		// A letter or underscore must come first, and only letters, digits, dots, underscores and
		// hyphens may follow, so "2a" and "a b" fail.
		if (!id.matches("[\\p{L}_][\\p{L}\\p{N}._-]*"))
		{
			return "The ID must be an XML name.";
		}
		NodeList elements = _element.getFileElement().getOwnerDocument().getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++)
		{
			// The edited element itself is skipped, so keeping its current ID is accepted.
			if (elements.item(i) != _element.getFileElement() && id.equals(((Element) elements.item(i)).getAttribute("id")))
			{
				return "The ID \"" + id + "\" is used by another component.";
			}
		}
		// Null tells the dialog the input is valid.
		return null;
	}
}
