/*
 * Keeps each model's child list in the same order as its DOM element's child elements, so a list
 * index stands for a position among element siblings. The constructor builds the whole subtree at
 * once; insertChildAt, removeChild and removeAllChildren change the DOM and the list together to
 * keep that order.
 */
package com.obnonor.visualeditor.element;

import com.obnonor.visualeditor.ui.Designer;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * One element of the edited file, with the models of its element children.
 */
public class ElementModel
{
	private Designer _designer;
	private Element _fileElement;
	private ElementModel _parent;
	private Vector<ElementModel> _children = new Vector<ElementModel>();
	private int _removedIndex;

	public ElementModel(Designer designer, Element fileElement, ElementModel parent)
	{
		_designer = designer;
		_fileElement = fileElement;
		_parent = parent;

		// Only Element nodes get models; text, comments and other nodes stay in the DOM without
		// one.
		for (Node child = fileElement.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element)
			{
				_children.add(new ElementModel(designer, (Element) child, this));
			}
		}
	}

	public Element getFileElement()
	{
		return _fileElement;
	}

	public Designer getDesigner()
	{
		return _designer;
	}

	public ElementModel getParentElement()
	{
		return _parent;
	}

	public Vector<ElementModel> getChildren()
	{
		return _children;
	}

	public ElementModel getChildAt(int index)
	{
		return _children.get(index);
	}

	public String getLocalName()
	{
		return _fileElement.getLocalName();
	}

	public String getNamespaceUri()
	{
		return _fileElement.getNamespaceURI();
	}

	public String getAttribute(String name)
	{
		return _fileElement.getAttribute(name);
	}

	public void setAttribute(String name, String value)
	{
		// A null value removes the attribute, so null can stand for "absent" when an old value is
		// restored.
		if (value == null)
		{
			_fileElement.removeAttribute(name);
		}
		else
		{
			_fileElement.setAttribute(name, value);
		}
	}

	public void setAttributeFire(String name, String value)
	{
		// hasAttribute is checked because DOM getAttribute returns "" for a missing attribute;
		// null records that it was absent.
		String oldValue = _fileElement.hasAttribute(name) ? getAttribute(name) : null;
		setAttribute(name, value);
		// The DOM is changed before the event, so listeners and the re-render see the new value.
		_designer.fireAttributeChanged(this, name, value, oldValue);
	}

	/**
	 * The index where the child stood before removeChild took it out, so undo can put it back there.
	 */
	public int getRemovedIndex()
	{
		return _removedIndex;
	}

	public void insertChildAt(ElementModel child, int index, boolean adopt)
	{
		// adoptNode moves an element built in another document into this one; inserting a foreign
		// node would raise a DOM WRONG_DOCUMENT_ERR.
		if (adopt)
		{
			child._fileElement = (Element) _fileElement.getOwnerDocument().adoptNode(child._fileElement);
		}
		child.setParent(this, _designer);

		// Inserting before the element now at index leaves text nodes that precede it in front. An
		// index of size or more appends: with three children, index 3 or 7 both add at the end.
		if (index < _children.size())
		{
			_fileElement.insertBefore(child._fileElement, _children.get(index)._fileElement);
			_children.insertElementAt(child, index);
		}
		else
		{
			_fileElement.appendChild(child._fileElement);
			_children.add(child);
		}
	}

	/**
	 * Walks the whole subtree so every descendant gets this designer, while each child keeps its
	 * own model as parent.
	 */
	private void setParent(ElementModel parent, Designer designer)
	{
		_parent = parent;
		_designer = designer;
		for (ElementModel child : _children)
		{
			child.setParent(this, designer);
		}
	}

	public void removeChild(ElementModel child)
	{
		// Records the position for getRemovedIndex before the list shifts; the child must belong
		// to this model, or indexOf gives -1 and the DOM removal throws.
		child._removedIndex = _children.indexOf(child);
		_children.remove(child);
		_fileElement.removeChild(child._fileElement);
	}

	public void removeAllChildren()
	{
		_children.clear();
		// Removes every DOM child, text included, not only those that have models.
		while (_fileElement.hasChildNodes())
		{
			_fileElement.removeChild(_fileElement.getFirstChild());
		}
	}

	/**
	 * Empties the child list returned by getChildren of a UI-document element; render calls it
	 * before appending a fresh rendering.
	 */
	public static void removeAllChildren(com.obnonor.xml.Element element)
	{
		element.getChildren().clear();
	}

	public String toString()
	{
		// Uses DOM Load and Save to write the subtree as text without an XML declaration.
		LSSerializer serializer = ((DOMImplementationLS) _fileElement.getOwnerDocument().getImplementation()).createLSSerializer();
		serializer.getDomConfig().setParameter("xml-declaration", false);
		// A copy: the serializer's namespace fix-up would add attributes to the element itself.
		return serializer.writeToString(_fileElement.cloneNode(true));
	}
}
