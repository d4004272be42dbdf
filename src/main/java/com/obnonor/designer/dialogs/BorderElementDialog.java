/*
 * Lets the user pick an element's border position from five fixed values, and writes the choice
 * back as the borderPosition attribute through the element's designer.
 */
package com.obnonor.designer.dialogs;

import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class BorderElementDialog extends Dialog
{
	private ElementModel _element;
	private Combo _combo;

	public BorderElementDialog(Shell shell, ElementModel element)
	{
		super(shell);
		_element = element;
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite)super.createDialogArea(parent);
		getShell().setText("Border Position");
		_combo = new Combo(area, SWT.READ_ONLY);
		_combo.setItems("north", "south", "east", "west", "center");
		// center is selected first. On a read-only combo, setText only takes a value that is in
		// the list, so an unset or unknown stored value leaves center selected.
		_combo.select(4);
		_combo.setText(_element.getAttribute("borderPosition"));
		return area;
	}

	protected void okPressed()
	{
		// The combo is read here, before super.okPressed closes the dialog and disposes its
		// controls.
		_element.getDesigner().changeComponentAttribute(_element, "borderPosition", _combo.getText());
		super.okPressed();
	}
}
