/*
 * Converts XML markup into Java statements that rebuild the same element tree, shows them
 * read-only in a one-page wizard, and copies them to the clipboard on finish. setXulCode must be
 * called before addPages, which does the conversion once and keeps the result for performFinish.
 */
package com.obnonor.designer.wizards;

import com.obnonor.common.xml.XmlParser;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Xul2JavaWizard extends Wizard implements IWorkbenchWizard
{
	private String _xulCode;
	private String _javaCode;

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
	}

	public void setXulCode(String xulCode)
	{
		_xulCode = xulCode;
	}

	public void addPages()
	{
		addPage(new TextWizardPage("Finish copies this to the clipboard", SWT.READ_ONLY | SWT.H_SCROLL, _javaCode = toJava(_xulCode)));
	}

	public boolean performFinish()
	{
		Clipboard clipboard = new Clipboard(getShell().getDisplay());
		clipboard.setContents(new Object[] {_javaCode}, new Transfer[] {TextTransfer.getInstance()});
		clipboard.dispose();
		return true;
	}

	static String toJava(String xulCode)
	{
		StringBuilder java = new StringBuilder();
		try
		{
			toJava(XmlParser.parse(xulCode).getDocumentElement(), java, new int[1]);
		}
		catch (Exception e)
		{
			// A parse failure is not thrown: the exception's text becomes the output instead.
			java.append(e);
		}
		return java.toString();
	}

	//Appends the statements building element; answers its variable
	private static String toJava(Element element, StringBuilder java, int[] count)
	{
		// The shared counter numbers variables in document order, for example element0 for the
		// root and element1 for its first child element.
		String name = "element" + count[0]++;
		java.append("Element " + name + " = new Element(\"" + element.getLocalName() + "\");\n");
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Node attribute = attributes.item(i);
			// Namespace declarations are left out. Backslashes are escaped before quotes so the
			// added escapes are not doubled, for example a"b becomes a\"b.
			if (!attribute.getNodeName().startsWith("xmlns"))
				java.append(name + ".setAttribute(\"" + attribute.getNodeName() + "\", \""
					+ attribute.getNodeValue().replace("\\", "\\\\").replace("\"", "\\\"") + "\");\n");
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element)
				java.append(name + ".appendChild(" + toJava((Element)child, java, count) + ");\n");
		}
		return name;
	}
}
