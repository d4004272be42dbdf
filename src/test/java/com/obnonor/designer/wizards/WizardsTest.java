/*
 * Runs the content wizards against the opened sample, then checks the model edits they make and
 * that undo reverses them. Covered are replacing an element's text, building a form from typed
 * lines, turning markup into Java source, setting and removing event handlers, and the MCO event
 * wizard's parsing of typed methods and properties. Dialogs are answered through the harness
 * timer.
 */
package com.obnonor.designer.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.event.mco.AddMcoEventWizard;
import com.obnonor.visualeditor.element.ElementModel;

import host.OpenSample;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class WizardsTest extends OpenSample
{
	@Test
	public void textWizardReplacesTheTextUndoably()
	{
		ElementModel notes = select("notes");
		answer(shell -> editable(shell).setText("New\ntext"));
		_view.editText();
		// The new text goes into the element's text content rather than an attribute, and one undo
		// restores the sample's "Some notes".
		assertEquals("New\ntext", notes.getFileElement().getTextContent());
		_designer.getUndoRedoAction().undoAction();
		assertEquals("Some notes", notes.getFileElement().getTextContent());
	}

	@Test
	public void formWizardAddsALabelAndATextFieldPerLine()
	{
		ElementModel pane = select("root");
		// Blank lines are skipped, so the two names give four children, a label and a textField
		// per line: City's label is child 2 and its field is child 3.
		answer(shell -> editable(shell).setText("Name\n\nCity\n"));
		_view.formWizard();
		// The form is appended after the root pane's four existing children.
		ElementModel form = pane.getChildAt(4);
		assertEquals("gridPane", form.getLocalName());
		assertEquals(4, form.getChildren().size());
		assertEquals("City", form.getChildAt(2).getAttribute("text"));
		assertEquals("textField", form.getChildAt(3).getLocalName());
		_designer.getUndoRedoAction().undoAction();
		assertFalse(pane.getChildren().contains(form));
		// With a component that is not a pane selected, the form goes beside it.
		select("title");
		answer(shell -> editable(shell).setText("Name"));
		_view.formWizard();
		// title sits directly in the root pane, so the form lands at index 4 again, which is free
		// because the first form was undone.
		assertEquals("gridPane", pane.getChildAt(4).getLocalName());
	}

	@Test
	public void javaSourceBuildsTheSameTree()
	{
		// toJava numbers the variables in document order, escapes quotes in attribute values,
		// leaves out the namespace declaration and appends each child after the child's own
		// attributes are set.
		assertEquals("Element element0 = new Element(\"flowPane\");\nelement0.setAttribute(\"id\", \"p\");\n"
			+ "Element element1 = new Element(\"label\");\nelement1.setAttribute(\"text\", \"Say \\\"hi\\\"\");\n"
			+ "element0.appendChild(element1);\n",
			Xul2JavaWizard.toJava("<flowPane xmlns='http://openxal.org/ui' id='p'><label text='Say \"hi\"'/></flowPane>"));
	}

	@Test
	public void eventWizardSetsAHandlerManageEventsRemovesIt()
	{
		// A label cannot take an event handler, but the "ok" button can.
		assertFalse(EventHelper.canHaveEventHandler(select("title")));
		ElementModel button = select("ok");
		answer(shell -> editable(shell).setText("submit()"));
		_view.eventWizard();
		assertEquals("submit()", button.getAttribute("onCommand"));
		answer(shell ->
		{
			find(shell, org.eclipse.swt.widgets.List.class).get(0).select(0);
			press(find(shell, Button.class).get(1)); //Remove
		});
		_view.manageEvents();
		assertFalse(button.getFileElement().hasAttribute("onCommand"));
	}

	@Test
	public void mcoWizardAnswersTheTypedInput()
	{
		// Declares the shop MCO that the expected function string below refers to.
		_view.createMcoElement("Shop.js", "shop", new Hashtable<String, String>());
		AddMcoEventWizard wizard = new AddMcoEventWizard(_host.editor.getProject());
		AddMcoEventWizard.McoEventWizardPage page = wizard.getMcoEventWizardPage();
		page.setTagName("button");
		page.setNamespaceName("http://openxal.org/ui");
		page.setEventName("onCommand");
		page.setDesigner(_designer);
		wizard.getMCOMethodWizardPage().setCurrentString(null);
		String[] newId = new String[1];
		answer(shell ->
		{
			// The page's text fields are addressed by position: 0 takes the MCO id, 2 the method
			// signature and 4 the property lines.
			List<Text> texts = find((Composite)wizard.getMCOMethodWizardPage().getControl(), Text.class);
			texts.get(0).setText("cart");
			texts.get(2).setText("save(a, b)");
			// Property lines are split at "=" with spaces trimmed, and a line without "=", such as
			// noise, is dropped, which gives {x=1, y=2}.
			texts.get(4).setText("x=1\ny = 2\nnoise");
			newId[0] = wizard.getMcoID();
			Button createNew = find((Composite)page.getControl(), Button.class).get(0);
			createNew.setSelection(false);
			// In SWT, setSelection sends no Selection event, so the listener is notified by hand
			// to apply the unchecked state.
			createNew.notifyListeners(SWT.Selection, new Event());
		});
		// 0 is what open returns when the dialog is finished, here by the default button that
		// answer presses.
		assertEquals(0, new WizardDialog(_host.shell, wizard).open());
		assertEquals("cart", newId[0]);
		assertFalse(wizard.getCreateNewMco());
		assertEquals("onCommand", wizard.getEventName());
		// With no new MCO created, the string names shop rather than the typed id cart and keeps
		// only the method name, with empty parentheses.
		assertEquals("mco:shop.save()", wizard.getFunctionString());
		assertEquals(Map.of("x", "1", "y", "2"), wizard.getPropertiesMap());
		// Each method becomes its name followed by its parameters, so "save(a, b)" gives [save, a,
		// b].
		assertEquals(List.of(List.of("save", "a", "b")), wizard.getMCOMethodWizardPage().getMethodVector());
	}
}
