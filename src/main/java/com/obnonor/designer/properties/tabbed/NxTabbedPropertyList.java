/*
 * A vertical list of labels, one per category, that acts as a tab selector. A mouse press on a
 * label highlights it and fires an SWT.Selection event whose index is that label's position.
 */
package com.obnonor.designer.properties.tabbed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class NxTabbedPropertyList extends Composite {

	private ListElement[] _elements;

	public NxTabbedPropertyList(Composite parent, String[] categories) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout());
		_elements = new ListElement[categories.length];
		for (int i = 0; i < categories.length; i++) {
			// Copied so each lambda captures its own position rather than the loop variable.
			int index = i;
			_elements[i] = new ListElement(this, categories[i]);
			_elements[i].addListener(SWT.MouseDown, e -> select(index, true));
		}
	}

	public ListElement[] getTabList() { return _elements; }
	public ListElement getElementAt(int index) { return _elements[index]; }

	public void select(int index, boolean notify) {
		for (int i = 0; i < _elements.length; i++) {
			// Null restores the default background, so only the chosen label stays highlighted; an
			// out-of-range index leaves none highlighted.
			_elements[i].setBackground(i == index ? getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION) : null);
		}
		// With notify false only the highlight changes, and listeners are not told.
		if (notify) {
			Event event = new Event();
			event.index = index;
			notifyListeners(SWT.Selection, event);
		}
	}

	public static class ListElement extends Label {

		private String _category;

		public ListElement(Composite parent, String category) {
			super(parent, SWT.NONE);
			_category = category;
			setText(category);
		}

		public String getCategory() { return _category; }
		/**
		 * The empty override lets this class extend Label, which SWT otherwise refuses for
		 * subclasses outside its own package.
		 */
		protected void checkSubclass() {}
	}
}
