package com.obnonor.designer.utils;

import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Vector;

import org.w3c.dom.Element;

public class DesignerIDEHelper
{
	public static Designer getActiveDesigner()
	{
		return ObnonorVisualEditor.getActiveEditor().getObnonorVisualEditor().getDesigner();
	}

	/**
	 * A selection can be refactored when it is not empty and all its elements have one parent.
	 */
	public static boolean isValidRefactorSelection(Vector<ElementModel> selection)
	{
		for (ElementModel element : selection)
		{
			if (element.getParentElement() != selection.get(0).getParentElement())
			{
				return false;
			}
		}
		return !selection.isEmpty();
	}

	/**
	 * Puts include where the first selected element was and answers the text of a new file: a copy of
	 * the document's root element holding the selected elements. The selection is removed unless keep.
	 */
	public static String refactorSelectedElements(ElementModel include, boolean keep)
	{
		Designer designer = include.getDesigner();
		Vector<ElementModel> selection = new Vector<ElementModel>(designer.getSelectedElement());
		ElementModel parent = selection.get(0).getParentElement();
		Element root = (Element) designer.getRootElement().getFileElement().cloneNode(false);

		parent.insertChildAt(include, parent.getChildren().indexOf(selection.get(0)), false);
		designer.fireElementAdded(include, parent);
		for (ElementModel element : selection)
		{
			root.appendChild(element.getFileElement().cloneNode(true));
			if (!keep)
			{
				parent.removeChild(element);
				designer.fireElementRemoved(element, parent);
			}
		}
		return new ElementModel(null, root, null).toString();
	}
}
