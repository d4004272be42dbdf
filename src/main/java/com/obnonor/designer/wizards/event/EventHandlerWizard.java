/*
 * A one-page wizard that picks one of the element's schema events and a handler string, then sets
 * that event attribute to the handler through the designer.
 */
package com.obnonor.designer.wizards.event;

import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EventHandlerWizard extends Wizard
{
	private EventModel _model;
	private Combo _event;
	private Text _handler;

	public EventHandlerWizard(EventModel model)
	{
		_model = model;
	}

	public void addPages()
	{
		addPage(new WizardPage("event", "The event and its handler", null)
		{
			public void createControl(Composite parent)
			{
				Composite area = new Composite(parent, SWT.NONE);
				area.setLayout(new GridLayout(2, false));
				// The combo starts at the model's event, or at the first event when that one is
				// not in the list.
				_event = EventHelper.addCombo(area, "Event:", EventHelper.getEvents(_model.getElement()), _model.getEvent());
				new Label(area, SWT.NONE).setText("Handler:");
				_handler = new Text(area, SWT.BORDER);
				_handler.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				// The model's handler text must be non-null, since SWT text fields reject null.
				_handler.setText(_model.getHandlerText());
				setControl(area);
			}
		});
	}

	public boolean performFinish()
	{
		ElementModel element = _model.getElement();
		// Writes whichever event is chosen at finish, so switching the combo sets a different
		// attribute and leaves the earlier one as it was.
		element.getDesigner().changeComponentAttribute(element, _event.getText(), _handler.getText());
		return true;
	}
}
