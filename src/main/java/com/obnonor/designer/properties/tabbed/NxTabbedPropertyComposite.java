/*
 * Lays out a two-column area: the category list on the left, sized to its content and full height,
 * and a stacked tab area on the right that takes the remaining space. showTab brings one child of
 * the tab area to the top.
 */
package com.obnonor.designer.properties.tabbed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class NxTabbedPropertyComposite extends Composite {

	private NxTabbedPropertyList _list;
	private Composite _tabComposite;
	private StackLayout _stackLayout = new StackLayout();

	public NxTabbedPropertyComposite(Composite parent, String[] categories) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(2, false));
		_list = new NxTabbedPropertyList(this, categories);
		_list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		_tabComposite = new Composite(this, SWT.NONE);
		_tabComposite.setLayout(_stackLayout);
		_tabComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	public NxTabbedPropertyList getList() { return _list; }
	public Composite getTabComposite() { return _tabComposite; }

	public void showTab(Control control) {
		// The control must be a child of getTabComposite(); the layout() call is needed for the
		// stack change to show.
		_stackLayout.topControl = control;
		_tabComposite.layout();
	}
}
