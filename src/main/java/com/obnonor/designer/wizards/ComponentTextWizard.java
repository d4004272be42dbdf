/*
 * A one-page wizard that edits a component's text, either as its "text" attribute or as its
 * element's text content.
 */
package com.obnonor.designer.wizards;

import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class ComponentTextWizard extends Wizard implements IWorkbenchWizard
{
	private ElementModel _element;
	private String _text;
	private TextWizardPage _page;

	public ComponentTextWizard(ElementModel element)
	{
		this(element, null);
	}

	public ComponentTextWizard(ElementModel element, String text)
	{
		_element = element;
		_text = text;
		// A non-null text selects the attribute form; otherwise the page starts with the element's
		// current text content.
		addPage(_page = new TextWizardPage("The component's text", SWT.WRAP,
			text != null ? text : element.getFileElement().getTextContent()));
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
	}

	public boolean performFinish()
	{
		String text = _page._text.getText();
		// The attribute path goes through the designer; the content path sets the DOM directly and
		// then records the old and new text for undo.
		if (_text != null)
			_element.getDesigner().changeComponentAttribute(_element, "text", text);
		else
		{
			String oldText = _element.getFileElement().getTextContent();
			_element.getFileElement().setTextContent(text);
			_element.getDesigner().getUndoRedoAction().replaceElementText(_element, oldText, text);
		}
		return true;
	}
}
