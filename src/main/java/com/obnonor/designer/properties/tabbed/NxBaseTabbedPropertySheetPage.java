/*
 * A property sheet page with one tab per category: a clickable list on the left switches a stack
 * of tabs on the right. Selecting a list entry makes that tab current and records its category in
 * a static field shared with NxTabbedPropertySheetPage. It then feeds the last workbench selection
 * to the tab. createControl must run before refresh or selectionChanged, since both use the
 * current tab it sets.
 */
package com.obnonor.designer.properties.tabbed;

import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.properties.NxTabbedPropertySheetPage;
import com.obnonor.designer.properties.PropertiesMessages;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Arrays;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

public abstract class NxBaseTabbedPropertySheetPage extends Page implements IPropertySheetPage, ILabelProviderListener {

	private String[] _categories = PropertiesMessages.categories();
	private TabbedPropertySheetWidgetFactory _widgetFactory;
	private NxTabbedPropertyComposite _composite;
	private NxTab[] _tabs;
	private NxTab _currentTab;
	private IWorkbenchPart _part;
	/**
	 * Starts empty, so isRootNode holds before any selection arrives.
	 */
	private ISelection _selection = StructuredSelection.EMPTY;

	public NxBaseTabbedPropertySheetPage(ObnonorXmlEditor editor) {
		_part = editor;
	}

	public abstract Designer getDesigner();
	public abstract void updateAddAttributeActionEnablement();
	public abstract void updateRemoveAttributeActionEnablement();

	public void createControl(Composite parent) {
		_widgetFactory = new TabbedPropertySheetWidgetFactory();
		_composite = new NxTabbedPropertyComposite(parent, _categories);
		_tabs = new NxTab[_categories.length];
		for (int i = 0; i < _tabs.length; i++) { _tabs[i] = new NxTab(_composite.getTabComposite(), _categories[i]); }
		_composite.getList().addListener(SWT.Selection, e -> {
			// e.index is the list position, which matches _tabs and _categories because all three
			// follow the same array order.
			_currentTab = _tabs[e.index];
			NxTabbedPropertySheetPage.currentCategory = _categories[e.index];
			_composite.showTab(_currentTab.getControl());
			// Re-sends the stored selection so the newly shown tab reflects it.
			selectionChanged(_part, _selection);
		});
		// Selecting with notification runs the listener above, which sets _currentTab and fills
		// the tab, so the category shown last is reopened.
		_composite.getList().select(Arrays.asList(_categories).indexOf(NxTabbedPropertySheetPage.currentCategory), true);
	}

	public TabbedPropertySheetWidgetFactory getWidgetFactory() { return _widgetFactory; }
	public Control getControl() { return _composite; }
	public NxTab getCurrentNxTab() { return _currentTab; }
	public void refresh() { _currentTab.refresh(); }
	public void labelProviderChanged(LabelProviderChangedEvent event) { refresh(); }
	public void setFocus() { _composite.setFocus(); }

	public boolean isRootNode() {
		// An empty selection counts as the root; otherwise the first selected object is compared
		// by identity with the designer's root element.
		return _selection.isEmpty() || ((IStructuredSelection) _selection).getFirstElement() == getDesigner().getRootElement();
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		_part = part;
		_selection = selection;
		// Only the current tab gets the selection; other tabs are filled when they are switched
		// to.
		_currentTab.setInput(part, selection);
		updateRemoveAttributeActionEnablement();
		updateAddAttributeActionEnablement();
	}
}
