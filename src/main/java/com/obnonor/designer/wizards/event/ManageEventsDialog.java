/*
 * Lists each schema event of an element with its current handler, and lets the user edit or remove
 * the selected one. Both buttons act on the list's selected index. That index maps to _events
 * because the list is filled from it in the same order.
 */
package com.obnonor.designer.wizards.event;

import com.obnonor.visualeditor.element.ElementModel;

import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class ManageEventsDialog extends Dialog
{
	private ElementModel _element;
	private Vector<String> _events;
	private List _list;

	public ManageEventsDialog(Shell shell, ElementModel element)
	{
		super(shell);
		_element = element;
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite)super.createDialogArea(parent);
		getShell().setText("Events");
		((GridLayout)area.getLayout()).numColumns = 2;
		_list = new List(area, SWT.BORDER);
		// The list spans two rows so the two buttons stack beside it in the second column.
		_list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		_events = EventHelper.getEvents(_element);
		// The plain names are added first, because refresh rewrites rows with setItem, which needs
		// each row to exist.
		_events.forEach(_list::add);
		refresh();
		addButton(area, "Edit", e ->
		{
			EventModel model = new EventModel(_element);
			model.setEvent(_events.get(_list.getSelectionIndex()));
			model.setHandlerText(_element.getAttribute(model.getEvent()));
			new WizardDialog(getShell(), new EventHandlerWizard(model)).open();
		});
		addButton(area, "Remove", e -> _element.getDesigner().changeComponentAttribute(_element, _events.get(_list.getSelectionIndex()), null));
		return area;
	}

	// Edit and Remove change the document at once, so there is nothing to cancel.
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	private void addButton(Composite area, String text, Listener listener)
	{
		Button button = new Button(area, SWT.PUSH);
		button.setText(text);
		button.addListener(SWT.Selection, e ->
		{
			// Clicks with no row selected are ignored, so the actions never read index -1.
			if (_list.getSelectionIndex() >= 0)
			{
				listener.handleEvent(e);
				// Rows are rewritten after each action so the new handler value shows at once; the
				// list keeps every event, and only the values change.
				refresh();
			}
		});
	}

	private void refresh()
	{
		// Each row reads "event = handler", taken from the element's current attribute.
		for (int i = 0; i < _events.size(); i++)
			_list.setItem(i, _events.get(i) + " = " + _element.getAttribute(_events.get(i)));
	}
}
