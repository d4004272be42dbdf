/*
 * Adapts one category of properties to the tabbed Properties view. Each section owns an
 * NxPropertySheetPage built when the section is created, and forwards input and refresh to it. Its
 * other lifecycle calls do nothing.
 */
package com.obnonor.designer.properties;

import com.obnonor.visualeditor.element.ElementModel;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.ISection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class NxPropertySection implements ISection {

	private String _category;
	private NxPropertySheetPage _page;

	public NxPropertySection(Composite parent, String category) {
		_category = category;
		_page = new NxPropertySheetPage(parent, category);
	}

	public String getCategory() { return _category; }
	public NxPropertySheetPage getPage() { return _page; }

	@SuppressWarnings("unchecked")
	public void setInput(IWorkbenchPart part, ISelection selection) {
		// Every selected item must be an ElementModel. The unchecked cast does not check the items
		// one by one.
		_page.setInput((List<ElementModel>) ((IStructuredSelection) selection).toList());
	}

	public void refresh() { _page.refresh(); }
	/**
	 * Left empty because the controls are already built in the constructor.
	 */
	public void createControls(Composite parent, TabbedPropertySheetPage page) {}
	public void aboutToBeShown() {}
	public void aboutToBeHidden() {}
	public void dispose() {}
	/**
	 * -1, which is SWT.DEFAULT, leaves the minimum height to the view.
	 */
	public int getMinimumHeight() { return -1; }
	/**
	 * Lets the section take up the view's remaining space.
	 */
	public boolean shouldUseExtraSpace() { return true; }
}
