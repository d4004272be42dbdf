/*
 * Callback for dropping a viewer selection onto a target element in the visual editor.
 */
package com.obnonor.designer.views.visualeditor;

import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.viewers.ISelection;

public interface ISelectionDropHandler
{
	void drop(ElementModel targetElement, ISelection selection);
}
