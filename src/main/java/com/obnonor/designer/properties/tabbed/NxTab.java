/*
 * Wraps a single property section for one category, passing input and refresh calls straight to it
 * and exposing the section page's control as the tab's content.
 */
package com.obnonor.designer.properties.tabbed;

import com.obnonor.designer.properties.NxPropertySection;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.ISection;

public class NxTab {

	private NxPropertySection _section;

	public NxTab(Composite parent, String category) {
		_section = new NxPropertySection(parent, category);
	}

	public Control getControl() { return _section.getPage().getControl(); }
	/**
	 * Builds a new one-element array on each call.
	 */
	public ISection[] getSections() { return new ISection[] {_section}; }
	public void setInput(IWorkbenchPart part, ISelection selection) { _section.setInput(part, selection); }
	public void refresh() { _section.refresh(); }
}
