/*
 * Callback for dropping a workspace file onto a target element in the visual editor.
 */
package com.obnonor.designer.views.visualeditor;

import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.core.resources.IFile;

public interface IFileDropHandler
{
	void drop(ElementModel targetElement, IFile file);
}
