/*
 * Finds an element's events, meaning the schema-declared attribute names that start with "on", and
 * builds labelled read-only combos.
 */
package com.obnonor.designer.wizards.event;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class EventHelper
{
	public static boolean canHaveEventHandler(ElementModel element)
	{
		return !getEvents(element).isEmpty();
	}

	static Vector<String> getEvents(ElementModel element)
	{
		return getEvents(element.getDesigner().getProject(), element.getNamespaceUri(), element.getLocalName());
	}

	//The events the schema declares for the tag
	public static Vector<String> getEvents(IProject project, String namespace, String tagName)
	{
		Vector<String> events = new Vector<String>();
		// The schema comes from the project's repository for the tag's namespace; the names keep
		// the order the schema parser gives.
		for (String name : SchemaManager.getSchemaRepository(project).getSchemaParser(namespace).getAttributeNames(tagName))
		{
			if (name.startsWith("on"))
				events.add(name);
		}
		return events;
	}

	public static Combo addCombo(Composite area, String label, Vector<String> items, String value)
	{
		new Label(area, SWT.NONE).setText(label);
		Combo combo = new Combo(area, SWT.READ_ONLY);
		combo.setItems(items.toArray(new String[0]));
		// An absent value gives index -1, so the first item is selected; with no items nothing is
		// selected.
		combo.select(Math.max(0, items.indexOf(value)));
		return combo;
	}
}
