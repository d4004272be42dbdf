/*
 * Builds a one-level entry tree for one category from a list of elements and hands it to the table
 * viewer. Descriptors come from the first element only. Each entry then holds that attribute's
 * value read from every element in list order, so values[0] is the first element's value.
 */
package com.obnonor.designer.properties;

import com.obnonor.visualeditor.element.ElementModel;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class NxPropertySheetPage {

	private String _category;
	private NxPropertySheetViewer _viewer;
	private NxPropertySheetEntry _rootEntry;
	private List<ElementModel> _elements;

	public NxPropertySheetPage(Composite parent, String category) {
		_category = category;
		_viewer = new NxPropertySheetViewer(parent);
	}

	public NxPropertySheetViewer getViewer() { return _viewer; }
	public Control getControl() { return _viewer.getControl(); }
	public NxPropertySheetEntry getRootEntry() { return _rootEntry; }

	public void setInput(List<ElementModel> elements) {
		_elements = elements;
		_rootEntry = new NxPropertySheetEntry();
		// With an empty list the root stays childless and the viewer gets an empty table.
		if (!elements.isEmpty()) {
			for (IPropertyDescriptor descriptor : PropertyManager.getInstance().getPropertyDescriptors(elements.get(0), _category)) {
				NxPropertySheetEntry entry = new NxPropertySheetEntry();
				entry.setDescriptor(descriptor);
				entry.setParent(_rootEntry);
				String[] values = new String[elements.size()];
				for (int i = 0; i < values.length; i++) { values[i] = elements.get(i).getAttribute((String) descriptor.getId()); }
				entry.setValues(values);
			}
		}
		_viewer.setInput(_rootEntry, elements);
	}

	/**
	 * Rebuilds from the list given last, so setInput must have run first.
	 */
	public void refresh() {
		setInput(_elements);
	}
}
