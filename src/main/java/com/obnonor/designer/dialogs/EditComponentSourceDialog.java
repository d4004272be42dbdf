/*
 * Shows an element's markup as editable text. On OK it parses the edit into a new detached
 * ElementModel, which the caller then fetches with getEditModel. When the text is not well-formed
 * XML, the dialog stays open and shows the parser's message.
 */
package com.obnonor.designer.dialogs;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class EditComponentSourceDialog extends TitleAreaDialog
{
	private ElementModel _element;
	private ElementModel _editModel;
	private Text _text;

	public EditComponentSourceDialog(Shell shell, ElementModel element)
	{
		super(shell);
		_element = element;
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite)super.createDialogArea(parent);
		setTitle("Component Source");
		_text = new Text(area, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).hint(500, 300).applyTo(_text);
		_text.setText(_element.toString());
		return area;
	}

	protected void okPressed()
	{
		//A dummy root declares the namespaces in scope
		Element element = _element.getFileElement();
		// Opens with the element's own namespace, as a default or prefixed declaration. For
		// example, prefix "x" gives <root xmlns:x="..." with the element's namespace URI.
		StringBuilder root = new StringBuilder("<root " + (element.getPrefix() == null ? "xmlns" : "xmlns:" + element.getPrefix())
			+ "=\"" + element.getNamespaceURI() + "\"");
		// Walks from the element up to the document element, copying each xmlns declaration not
		// already present. Nearer declarations come first, so they win over an ancestor's for the
		// same prefix.
		for (Node node = element; node instanceof Element; node = node.getParentNode())
		{
			NamedNodeMap attributes = node.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++)
			{
				String name = attributes.item(i).getNodeName();
				if (name.startsWith("xmlns") && root.indexOf(" " + name + "=") < 0)
					root.append(" " + name + "=\"" + attributes.item(i).getNodeValue() + "\"");
			}
		}
		try
		{
			// Wrapping the text in root lets several sibling elements parse as one document. The
			// model is built on that root element, not on the edited elements themselves.
			_editModel = new ElementModel(null, XmlParser.parse(root + ">" + _text.getText() + "</root>").getDocumentElement(), null);
			super.okPressed();
		}
		catch (Exception e)
		{
			setErrorMessage(e.getMessage());
		}
	}

	public ElementModel getEditModel()
	{
		return _editModel;
	}
}
