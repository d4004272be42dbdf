/*
 * Shows property entries as a two-column name/value table and edits a cell in place with a text
 * field. A click in the value column opens the editor. Closing it writes the change through the
 * designer to every element given to setInput, grouped into one undo step. Only one editor is open
 * at a time: _text marks it, and each new editor or new input first closes the old one.
 */
package com.obnonor.designer.properties;

import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.DOMException;

public class NxPropertySheetViewer {

	private Table _table;
	private TableEditor _editor;
	private List<ElementModel> _elements;
	private Text _text;
	/**
	 * _name is the edited entry's attribute id and _original the text the editor started with;
	 * closeEditor compares against _original to skip unchanged edits.
	 */
	private String _name, _original;

	public NxPropertySheetViewer(Composite parent) {
		_table = new Table(parent, SWT.FULL_SELECTION | SWT.BORDER);
		new TableColumn(_table, SWT.NONE).setWidth(130);
		new TableColumn(_table, SWT.NONE).setWidth(170);
		_editor = new TableEditor(_table);
		_editor.grabHorizontal = true;
		_table.addListener(SWT.MouseDown, e -> {
			TableItem item = _table.getItem(new Point(e.x, e.y));
			// Only column 1 opens an editor from a click, so renaming through column 0 needs a
			// direct addCellEditor call.
			if (item != null && item.getBounds(1).contains(e.x, e.y)) { addCellEditor(item, 1); }
		});
	}

	public Table getControl() {
		return _table;
	}

	public void setInput(NxPropertySheetEntry rootEntry, List<ElementModel> elements) {
		// Discards any pending edit, since its item is about to be removed.
		closeEditor(false);
		_elements = elements;
		_table.removeAll();
		for (NxPropertySheetEntry entry : rootEntry.getChildren()) { createItem(entry, _table, -1); }
	}

	public TableItem createItem(NxPropertySheetEntry entry, Table table, int index) {
		// A negative index appends at the end.
		TableItem item = new TableItem(table, SWT.NONE, index < 0 ? table.getItemCount() : index);
		item.setData(entry);
		// The value column shows only the first element's value, even when several elements are
		// selected.
		item.setText(new String[] {entry.getDescriptor().getDisplayName(), entry.getValues()[0]});
		return item;
	}

	// Column 0 renames the attribute, column 1 sets its value; Enter or leaving the text applies, Escape cancels.
	public void addCellEditor(TableItem item, int column) {
		// Runs first so a pending edit is applied before _name and _original are overwritten for
		// the new cell.
		closeEditor(true);
		Text text = new Text(_table, SWT.NONE);
		_name = (String) ((NxPropertySheetEntry) item.getData()).getDescriptor().getId();
		_original = column == 0 ? _name : item.getText(1);
		text.setText(_original);
		Listener listener = e -> {
			// The text == _text check makes events from an editor that was already closed or
			// replaced do nothing.
			if (text == _text && (e.type == SWT.FocusOut || e.detail == SWT.TRAVERSE_RETURN || e.detail == SWT.TRAVERSE_ESCAPE)) {
				closeEditor(e.detail != SWT.TRAVERSE_ESCAPE);
			}
		};
		text.addListener(SWT.FocusOut, listener);
		text.addListener(SWT.Traverse, listener);
		_editor.setEditor(text, item, column);
		_text = text;
		text.selectAll();
		text.setFocus();
	}

	private void closeEditor(boolean apply) {
		Text text = _text;
		if (text == null) { return; }
		// Cleared before dispose, so a listener call during disposal finds text != _text and
		// returns.
		_text = null;
		String value = text.getText();
		// Read before setEditor(null) detaches the editor from its cell.
		boolean rename = _editor.getColumn() == 0;
		_editor.setEditor(null);
		text.dispose();
		// A cancel, or text equal to the starting text, ends here with no change.
		if (!apply || value.equals(_original)) { return; }
		Designer designer = _elements.get(0).getDesigner();
		// A new name that is not an XML name changes nothing.
		try { if (rename) { _elements.get(0).getFileElement().getOwnerDocument().createAttribute(value); } }
		catch (DOMException e) { return; }
		// Saves the undo trap flag and sets it, so all changes below form one undo step; finally
		// restores it even if a change throws.
		boolean undoFlag = designer.getUndoRedoAction().isMultipleUndoRedoTrap();
		designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
		try {
			for (ElementModel element : _elements) {
				if (rename) {
					// A rename removes the old attribute and then sets the new name to the old
					// value, element by element, so each element keeps its own value.
					String oldValue = element.getAttribute(_name);
					designer.changeComponentAttribute(element, _name, null);
					designer.changeComponentAttribute(element, value, oldValue);
				}
				else { designer.changeComponentAttribute(element, _name, value); }
			}
		}
		finally { designer.getUndoRedoAction().setMultipleUndoRedoTrap(undoFlag); }
	}

	public void removeAttribute(String name) {
		for (TableItem item : _table.getItems()) {
			NxPropertySheetEntry entry = (NxPropertySheetEntry) item.getData();
			if (entry.getDescriptor().getId().equals(name)) {
				// An open editor on this item is discarded, not applied, before the item goes
				// away.
				if (item == _editor.getItem()) { closeEditor(false); }
				// Keeps the entry tree in step with the table.
				entry.getParent().getChildren().remove(entry);
				item.dispose();
			}
		}
	}

	/**
	 * Removes each selected row's attribute from every element the designer has selected, which
	 * need not be the elements given to setInput.
	 */
	public void handleRemoveAttributeAction(Designer designer) {
		for (TableItem item : _table.getSelection()) {
			String name = (String) ((NxPropertySheetEntry) item.getData()).getDescriptor().getId();
			for (ElementModel element : designer.getSelectedElement()) { designer.changeComponentAttribute(element, name, null); }
		}
	}
}
