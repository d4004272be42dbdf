/*
 * Each constructor overload sets a type code and the fields that type needs, and undo and redo
 * dispatch on it to helpers that apply the inverse or the original change. Helpers go through the
 * Designer fire methods, so listeners hear each replayed change and the UI re-renders. Element add
 * and remove steps need an index taken when the step is built, so the edit must already be applied
 * at that point.
 */
package com.obnonor.visualeditor.utils;

import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.w3c.dom.Node;

/**
 * One undoable step. Undo and redo change the model and fire the matching designer event.
 */
public class UndoRedoObject
{
	/**
	 * MOVED_UP and MOVED_DOWN also serve as the direction argument of the two-argument
	 * constructor; ATTRIBUTE_CHANGED, ATTRIBUTE_REMOVED and TEXT_REPLACED all fall to the default
	 * branch that sets a value.
	 */
	public static final int ATTRIBUTE_CHANGED = 1;
	public static final int ATTRIBUTE_REMOVED = 2;
	public static final int ELEMENT_REMOVED = 3;
	public static final int MOVED_UP = 4;
	public static final int MOVED_DOWN = 5;
	public static final int TEXT_REPLACED = 6;
	public static final int REORDERED = 7;
	public static final int NODE_ADDED = 8;
	public static final int NODE_REMOVED = 9;
	public static final int ELEMENT_ADDED = 10;

	private int _type;
	private Designer _designer;
	private ElementModel _element;
	private ElementModel _parent;
	private Node _node;
	private String _key;
	private String _oldValue;
	private String _newValue;
	private int _oldIndex;
	private int _newIndex;

	public UndoRedoObject(ElementModel element, String key, String oldValue, String newValue)
	{
		this(ATTRIBUTE_CHANGED, element, null);
		_key = key;
		_oldValue = oldValue;
		_newValue = newValue;
	}

	public UndoRedoObject(ElementModel element, String key, String oldValue)
	{
		// The new value is null, so redo removes the attribute through setAttribute and undo
		// restores the old value.
		this(element, key, oldValue, (String) null);
		_type = ATTRIBUTE_REMOVED;
	}

	public UndoRedoObject(ElementModel element, String oldText, String newText, int type)
	{
		this(type, element, null);
		_oldValue = oldText;
		_newValue = newText;
	}

	/**
	 * Here _element holds the new parent and _parent the old one, not the moved child. Example: a
	 * child moved from index 2 of A to index 0 of B is undone by taking B's child 0 back to index
	 * 2 of A.
	 */
	public UndoRedoObject(ElementModel oldParent, ElementModel newParent, int oldIndex, int newIndex)
	{
		this(REORDERED, newParent, oldParent);
		_oldIndex = oldIndex;
		_newIndex = newIndex;
	}

	public UndoRedoObject(Node node, ElementModel element)
	{
		this(NODE_ADDED, element, null);
		_node = node;
	}

	public UndoRedoObject(Node node, ElementModel element, int type)
	{
		// Overrides the NODE_ADDED default, for example with NODE_REMOVED.
		this(node, element);
		_type = type;
	}

	public UndoRedoObject(ElementModel element, ElementModel parent)
	{
		this(ELEMENT_ADDED, element, parent);
		// Read from the parent's list now, so the element must already be inserted when the step
		// is built.
		_oldIndex = parent.getChildren().indexOf(element);
	}

	public UndoRedoObject(ElementModel element, ElementModel parent, int type, ElementModel refactoredModel)
	{
		this(type, element, parent);
		// Taken from getRemovedIndex, so the step must be built after the parent's removeChild has
		// run.
		_oldIndex = element.getRemovedIndex();
	}

	public UndoRedoObject(ElementModel element, int moveDirection)
	{
		// The parent is recorded here, but move reads the element's parent at the time it runs.
		this(moveDirection, element, element.getParentElement());
	}

	private UndoRedoObject(int type, ElementModel element, ElementModel parent)
	{
		_type = type;
		_element = element;
		_parent = parent;
	}

	public void undo(Designer designer)
	{
		switch (_type)
		{
			case ELEMENT_ADDED:
				remove(designer);
				break;
			case ELEMENT_REMOVED:
				add(designer);
				break;
			case MOVED_UP:
				// Undoing a move up moves the element down by one, and the reverse for a move
				// down.
				move(designer, 1);
				break;
			case MOVED_DOWN:
				move(designer, -1);
				break;
			case REORDERED:
				reorder(designer, _element, _newIndex, _parent, _oldIndex);
				break;
			case NODE_ADDED:
			case NODE_REMOVED:
				// Undoing a removal puts the node back, and undoing an addition takes it out.
				node(designer, _type == NODE_REMOVED);
				break;
			default:
				// Covers attribute changes, attribute removals and text replacement; a null old
				// value removes the attribute.
				change(designer, _oldValue);
		}
	}

	public void redo(Designer designer)
	{
		switch (_type)
		{
			case ELEMENT_ADDED:
				add(designer);
				break;
			case ELEMENT_REMOVED:
				remove(designer);
				break;
			case MOVED_UP:
				move(designer, -1);
				break;
			case MOVED_DOWN:
				move(designer, 1);
				break;
			case REORDERED:
				// Redo moves the child from the old parent's old index to the new parent's new
				// index.
				reorder(designer, _parent, _oldIndex, _element, _newIndex);
				break;
			case NODE_ADDED:
			case NODE_REMOVED:
				node(designer, _type == NODE_ADDED);
				break;
			default:
				change(designer, _newValue);
		}
	}

	private void change(Designer designer, String value)
	{
		if (_type == TEXT_REPLACED)
		{
			// setTextContent replaces every DOM child of the element with one text node; a refresh
			// is fired because no attribute changed.
			_element.getFileElement().setTextContent(value);
			designer.fireRefreshComponent(_element);
		}
		else
		{
			designer.changeComponentAttribute(_element, _key, value);
		}
	}

	private void node(Designer designer, boolean add)
	{
		// Only the DOM changes; the node is appended at the end and the model's child list is left
		// as it is.
		if (add)
		{
			_element.getFileElement().appendChild(_node);
		}
		else
		{
			_element.getFileElement().removeChild(_node);
		}
		designer.fireRefreshComponent(_element);
	}

	private void add(Designer designer)
	{
		// Puts the element back at its recorded index in both the DOM and the model's list.
		_parent.insertChildAt(_element, _oldIndex, false);
		designer.fireElementAdded(_element, _parent);
	}

	private void remove(Designer designer)
	{
		_parent.removeChild(_element);
		designer.fireElementRemoved(_element, _parent);
	}

	private void move(Designer designer, int offset)
	{
		// Example with [a,b,c,d] and c at 2: offset -1 gives [a,c,b,d]; offset 1 removes c, then
		// index 3 equals the new size and appends, giving [a,b,d,c].
		ElementModel parent = _element.getParentElement();
		int index = parent.getChildren().indexOf(_element);
		parent.removeChild(_element);
		parent.insertChildAt(_element, index + offset, false);
		designer.fireRefreshComponent(parent);
	}

	// Moves the child at fromIndex of "from" to toIndex of "to".
	private static void reorder(Designer designer, ElementModel from, int fromIndex, ElementModel to, int toIndex)
	{
		ElementModel child = from.getChildAt(fromIndex);
		from.removeChild(child);
		// The move reaches listeners as a removal followed by an addition, each of which
		// re-renders.
		designer.fireElementRemoved(child, from);
		to.insertChildAt(child, toIndex, false);
		designer.fireElementAdded(child, to);
	}

	public void setDesigner(Designer designer)
	{
		_designer = designer;
	}

	public ElementModel getElement()
	{
		return _element;
	}

	public void setElement(ElementModel element)
	{
		_element = element;
	}

	public ElementModel getParent()
	{
		return _parent;
	}

	public void setParent(ElementModel parent)
	{
		_parent = parent;
	}
}
