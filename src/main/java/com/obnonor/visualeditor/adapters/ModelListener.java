/*
 * Receives the designer's change notifications. Designer calls componentAdded and componentRemoved
 * with element and parent, componentAttributeChanged, refreshComponent and selectionChanged on
 * each registered listener. It iterates over a copy of its list, so a callback may add or remove
 * listeners.
 */
package com.obnonor.visualeditor.adapters;

import com.obnonor.visualeditor.element.ElementModel;

import java.util.Vector;

import org.w3c.dom.Node;

public interface ModelListener
{
	void componentAdded(ElementModel element, ElementModel parent);

	void componentAdded(Node node, ElementModel element);

	void componentRemoved(ElementModel element, ElementModel parent);

	void componentRemoved(Node node, ElementModel element);

	void componentsRemoved(Vector<ElementModel> elements, ElementModel parent);

	void componentAttributeChanged(ElementModel element, String name, String newValue, String oldValue);

	void componentMovedUp(ElementModel element);

	void componentMovedDown(ElementModel element);

	void refreshComponent(ElementModel element);

	void selectionChanged(Vector<ElementModel> elements);
}
