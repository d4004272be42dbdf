/*
 * Builds a form from typed labels: a grid pane holding, for each line, a label with that text
 * followed by an empty text field.
 */
package com.obnonor.designer.wizards;

import com.obnonor.common.utils.LayoutUtil;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Arrays;

import org.eclipse.jface.wizard.Wizard;

public class FormWizard extends Wizard
{
	private ObnonorVisualEditor _view;
	private TextWizardPage _page = new TextWizardPage("Field labels, one per line", 0, "");

	public FormWizard(ObnonorVisualEditor view)
	{
		_view = view;
		addPage(_page);
	}

	public boolean performFinish()
	{
		Designer designer = _view.getDesigner();
		ElementModel parent = _view.getSelectedElement();
		// With no selection the form goes into the first child of the visual root.
		if (parent == null)
			parent = designer.getVisualElementModel().getChildAt(0);
		// A form goes into a pane: beside a selected component that is not one.
		else if (!Arrays.asList(LayoutUtil.PANE_LAYOUTS).contains(parent.getLocalName()) && parent.getParentElement() != null)
			parent = parent.getParentElement();
		// The additions below are grouped into one undo step until the flag is cleared after the
		// loop.
		designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
		ElementModel form = add(designer, "gridPane", parent);
		// Splits on line breaks and drops the whitespace around them, so "Name \n  Age" gives
		// "Name" and "Age"; an empty page still yields one empty label.
		for (String line : _page._text.getText().trim().split("\\s*\\R\\s*"))
		{
			add(designer, "label", form).setAttributeFire("text", line);
			add(designer, "textField", form);
		}
		designer.getUndoRedoAction().setMultipleUndoRedoTrap(false);
		return true;
	}

	private static ElementModel add(Designer designer, String localName, ElementModel parent)
	{
		// New elements take the parent's namespace and prefix, and each is announced to the
		// designer once created.
		ElementModel element = designer.createElementModel(localName, parent.getNamespaceUri(), parent.getFileElement().getPrefix(), parent, Integer.MAX_VALUE);
		designer.fireElementAdded(element, parent);
		return element;
	}
}
