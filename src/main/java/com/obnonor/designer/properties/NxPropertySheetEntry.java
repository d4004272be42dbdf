/*
 * Holds one node of a property tree: a descriptor, one string value per selected element, a parent
 * and a list of children. The parent's child list is filled only through setParent.
 */
package com.obnonor.designer.properties;

import java.util.Vector;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class NxPropertySheetEntry {

	private IPropertyDescriptor _descriptor;
	private NxPropertySheetEntry _parent;
	private String[] _values;
	private Vector<NxPropertySheetEntry> _children = new Vector<>();

	public IPropertyDescriptor getDescriptor() { return _descriptor; }
	public void setDescriptor(IPropertyDescriptor descriptor) { _descriptor = descriptor; }
	public NxPropertySheetEntry getParent() { return _parent; }
	public Vector<NxPropertySheetEntry> getChildren() { return _children; }
	public String[] getValues() { return _values; }
	public void setValues(String[] values) { _values = values; }

	/**
	 * Links both ways and appends without checking for duplicates, so calling it twice with one
	 * parent lists the entry twice; a null parent throws a NullPointerException.
	 */
	public void setParent(NxPropertySheetEntry parent) {
		_parent = parent;
		parent._children.add(this);
	}
}
