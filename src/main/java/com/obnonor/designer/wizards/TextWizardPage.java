/*
 * A wizard page made of one bordered, multi-line, scrollable text field; callers add style bits
 * and read the package-visible _text after the page is created.
 */
package com.obnonor.designer.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

class TextWizardPage extends WizardPage
{
	private int _style;
	private String _initialText;
	Text _text;

	TextWizardPage(String title, int style, String initialText)
	{
		super("text", title, null);
		_style = style;
		_initialText = initialText;
	}

	public void createControl(Composite parent)
	{
		// The caller's style bits are combined with the fixed ones.
		_text = new Text(parent, _style | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		_text.setText(_initialText);
		setControl(_text);
	}
}
