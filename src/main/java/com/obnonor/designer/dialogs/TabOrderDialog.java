/*
 * Lets the user reorder an element's children for keyboard tabbing, starting from their current
 * tabIndex values. The list is rebuilt after each move, with the moved child kept selected. On OK
 * every child's tabIndex is renumbered from 1 in the chosen order, all between setting and
 * clearing the designer's multiple undo/redo trap.
 */
package com.obnonor.designer.dialogs;

import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Comparator;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class TabOrderDialog extends Dialog
{
	private Designer _designer;
	private Vector<ElementModel> _order;
	private List _list;

	public TabOrderDialog(Shell shell, ElementModel element, Designer designer)
	{
		super(shell);
		_designer = designer;
		//A stable sort: the rest follow in document order
		_order = new Vector<ElementModel>(element.getChildren());
		// A child whose tabIndex is not plain digits sorts last. For example, values "3", "" and
		// "1" order as "1", "3", "".
		_order.sort(Comparator.comparingInt(e -> e.getAttribute("tabIndex").matches("\\d+") ? Integer.parseInt(e.getAttribute("tabIndex")) : Integer.MAX_VALUE));
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite)super.createDialogArea(parent);
		getShell().setText("Tab Order");
		((GridLayout)area.getLayout()).numColumns = 2;
		_list = new List(area, SWT.BORDER | SWT.V_SCROLL);
		_list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		fill(0);
		addMoveButton(area, "Up", -1);
		addMoveButton(area, "Down", 1);
		return area;
	}

	private void fill(int selection)
	{
		_list.removeAll();
		for (ElementModel child : _order)
			_list.add(child.getLocalName() + " " + child.getAttribute("id"));
		// Keeps the moved child selected after the rebuild.
		_list.select(selection);
	}

	private void addMoveButton(Composite area, String text, int step)
	{
		Button button = new Button(area, SWT.PUSH);
		button.setText(text);
		button.addListener(SWT.Selection, e ->
		{
			int from = _list.getSelectionIndex();
			// from is -1 when nothing is selected. The check keeps both from and the target inside
			// the list: with 3 children, Up at 0 targets -1 and Down at 2 targets 3, and both are
			// ignored.
			if (Math.min(from, from + step) >= 0 && from + step < _order.size())
			{
				// Because step is plus or minus one, remove followed by add at the target swaps
				// the two neighbours.
				_order.add(from + step, _order.remove(from));
				fill(from + step);
			}
		});
	}

	protected void okPressed()
	{
		_designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
		for (int i = 0; i < _order.size(); i++)
			_designer.changeComponentAttribute(_order.get(i), "tabIndex", String.valueOf(i + 1));
		_designer.getUndoRedoAction().setMultipleUndoRedoTrap(false);
		super.okPressed();
	}
}
