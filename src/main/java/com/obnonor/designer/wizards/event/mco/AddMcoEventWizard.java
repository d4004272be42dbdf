/*
 * Collects what is needed to attach an mco function call to an event of a tag, over two pages: the
 * first picks the event and either a new or an existing mco, and the second holds the id, class
 * name, function, current value and a properties text. Modify listeners copy each widget's text
 * into the page fields as the user types, and the outer getters read those fields. Before a page's
 * createControl runs, the getters return the values given to its setters, or the defaults.
 * performFinish only returns true, and results are read through the getters.
 */
package com.obnonor.designer.wizards.event.mco;

import com.obnonor.common.utils.XPathUtil;
import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AddMcoEventWizard extends Wizard
{
	private IProject _project;
	/**
	 * Both pages are built with the wizard, so their setters can be called to seed initial values
	 * before the controls exist.
	 */
	private McoEventWizardPage _eventPage = new McoEventWizardPage();
	private MCOMethodWizardPage _methodPage = new MCOMethodWizardPage();

	public AddMcoEventWizard(IProject project)
	{
		_project = project;
		addPage(_eventPage);
		addPage(_methodPage);
	}

	public boolean performFinish()
	{
		return true;
	}

	public McoEventWizardPage getMcoEventWizardPage()
	{
		return _eventPage;
	}

	public MCOMethodWizardPage getMCOMethodWizardPage()
	{
		return _methodPage;
	}

	public boolean getCreateNewMco()
	{
		return _eventPage._createNew;
	}

	public String getMcoID()
	{
		// With a new mco the id is the ID field typed on the method page; otherwise it is the text
		// of the existing-mco combo.
		return getCreateNewMco() ? _methodPage._values[0] : _eventPage._mcoId;
	}

	public String getEventName()
	{
		return _eventPage._eventName;
	}

	public String getFunctionString()
	{
		// Example: id "cart" and function field "add(item, qty)" give "mco:cart.add()", because
		// getFunctionName drops everything from the first parenthesis.
		return "mco:" + getMcoID() + "." + _methodPage.getFunctionName() + "()";
	}

	public Hashtable<String, String> getPropertiesMap()
	{
		Hashtable<String, String> properties = new Hashtable<String, String>();
		// Example: "color = red", "=x", "a=b=c" and "color=blue" give {color=blue, a=b=c}: "=x"
		// has no name, a value may hold '=', and a later duplicate name overwrites an earlier one.
		for (String line : _methodPage._values[4].split("\\R"))
		{
			int equals = line.indexOf('=');
			if (equals > 0)
				properties.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
		}
		return properties;
	}

	public class McoEventWizardPage extends WizardPage
	{
		private Designer _designer;
		private String _tagName;
		private String _namespaceName;
		private String _eventName;
		private String _mcoId;
		/**
		 * Starts true to match the checkbox, which createControl checks initially.
		 */
		private boolean _createNew = true;

		McoEventWizardPage()
		{
			super("event", "The event and its mco", null);
		}

		/**
		 * Reads the tag, namespace, event and designer fields, so their setters must run first; a
		 * null designer fails at the XPath lookup.
		 */
		public void createControl(Composite parent)
		{
			Composite area = new Composite(parent, SWT.NONE);
			area.setLayout(new GridLayout(2, false));
			setDescription(_tagName + " (" + _namespaceName + ")");
			Combo event = EventHelper.addCombo(area, "Event:", EventHelper.getEvents(_project, _namespaceName, _tagName), _eventName);
			event.addModifyListener(e -> _eventName = event.getText());
			Vector<String> ids = new Vector<String>();
			// Gathers the id attribute of each node the //mco XPath returns in the designer's
			// file; DOM getAttribute yields "" for an mco without one.
			NodeList mcos = XPathUtil.evaluate("//mco", _designer.getRootElement().getFileElement());
			for (int i = 0; i < mcos.getLength(); i++)
				ids.add(((Element)mcos.item(i)).getAttribute("id"));
			new Label(area, SWT.NONE).setText("Create a new mco:");
			Button createNew = new Button(area, SWT.CHECK);
			createNew.setSelection(true);
			// With no existing ids the box stays checked and disabled, so a new mco is the only
			// choice.
			createNew.setEnabled(!ids.isEmpty());
			createNew.addListener(SWT.Selection, e -> _createNew = createNew.getSelection());
			Combo mco = EventHelper.addCombo(area, "Existing mco:", ids, null);
			// Seeded from the combo right away so getMcoID has a value even if the user never
			// touches it.
			_mcoId = mco.getText();
			mco.addModifyListener(e -> _mcoId = mco.getText());
			setControl(area);
		}

		public void setTagName(String tagName)
		{
			_tagName = tagName;
		}

		public void setNamespaceName(String namespaceName)
		{
			_namespaceName = namespaceName;
		}

		public void setEventName(String eventName)
		{
			_eventName = eventName;
		}

		public void setDesigner(Designer designer)
		{
			_designer = designer;
		}
	}

	public class MCOMethodWizardPage extends WizardPage
	{
		private static final String[] LABELS = {"MCO ID:", "Class name:", "Function:", "Current:", "Properties (name=value):"};

		/**
		 * Each slot holds the text of the field with the same index in LABELS; index 4 is the
		 * properties text parsed by getPropertiesMap.
		 */
		private String[] _values = {"", "", "", "", ""};

		MCOMethodWizardPage()
		{
			super("method", "The mco and its function", null);
		}

		public void createControl(Composite parent)
		{
			Composite area = new Composite(parent, SWT.NONE);
			area.setLayout(new GridLayout(2, false));
			for (int i = 0; i < LABELS.length; i++)
			{
				// A copy of the loop variable, because the listener lambda can capture only an
				// effectively final local.
				int index = i;
				new Label(area, SWT.NONE).setText(LABELS[i]);
				// Only the properties field is multi-line, scrollable and fills both directions;
				// the others fill horizontally.
				Text text = new Text(area, i == 4 ? SWT.MULTI | SWT.BORDER | SWT.V_SCROLL : SWT.BORDER);
				text.setLayoutData(new GridData(i == 4 ? GridData.FILL_BOTH : GridData.FILL_HORIZONTAL));
				text.setText(_values[i]);
				text.addModifyListener(e -> _values[index] = text.getText());
			}
			setControl(area);
		}

		/**
		 * The setters only change _values, so called after createControl they do not update the
		 * text fields already shown.
		 */
		public void setIdString(String id)
		{
			_values[0] = id;
		}

		public void setClassNameString(String className)
		{
			_values[1] = className;
		}

		public void setFunctionName(String functionName)
		{
			_values[2] = functionName;
		}

		public void setCurrentString(String current)
		{
			// Null becomes "" so createControl never passes null to Text.setText, which SWT
			// rejects.
			_values[3] = current == null ? "" : current;
		}

		/**
		 * Example: " save (a, b)" gives "save"; an empty field gives "".
		 */
		public String getFunctionName()
		{
			return _values[2].split("\\(")[0].trim();
		}

		/**
		 * Splits on parentheses and commas, dropping blank parts, so "save(a, b)" gives [[save, a,
		 * b]] and an empty field gives one empty inner vector.
		 */
		public Vector<Vector<String>> getMethodVector()
		{
			Vector<String> method = new Vector<String>();
			for (String part : _values[2].split("[(),]"))
			{
				if (!part.isBlank())
					method.add(part.trim());
			}
			Vector<Vector<String>> methods = new Vector<Vector<String>>();
			methods.add(method);
			return methods;
		}
	}
}
