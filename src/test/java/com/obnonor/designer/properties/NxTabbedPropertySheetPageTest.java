/*
 * Tests the tabbed property sheet for the selected element through the host's page; each tab holds
 * one section whose table rows carry property sheet entries. Helpers pick a tab by index, list its
 * rows by attribute id or shown label, find toolbar actions by id and run menu toggles by their
 * text. The tests cover sorting attributes into tabs and adding, renaming and removing custom
 * attributes with undo grouping. They also cover building the page when no designer exists, and
 * the display filters.
 */
package com.obnonor.designer.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.properties.tabbed.NxTabbedPropertyComposite;
import com.obnonor.visualeditor.element.ElementModel;

import host.OpenSample;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.junit.Test;

public class NxTabbedPropertySheetPageTest extends OpenSample {

	/**
	 * Id of the sample element that most tests select; its tabs list text, onCommand and tabIndex.
	 */
	private static final String ID = "ok";

	// Shows the tab at index: general, customize attributes, events, all.
	private Table tab(int index) {
		((NxTabbedPropertyComposite) _host.page.getControl()).getList().select(index, true);
		return table();
	}

	/**
	 * Reads the first section of whichever tab is current, so after a tab change it returns the
	 * new tab's table.
	 */
	private Table table() {
		return (Table) ((NxPropertySection) _host.page.getCurrentNxTab().getSections()[0]).getPage().getControl();
	}

	// The rows' attribute names, or their shown names.
	private List<String> rows(int index, boolean names) {
		List<String> rows = new ArrayList<>();
		for (TableItem item : tab(index).getItems()) {
			// With names true each row gives its descriptor id, such as "tabIndex"; with false it
			// gives column 0's text, which by default is a label such as "Tab Index".
			rows.add(names ? (String) ((NxPropertySheetEntry) item.getData()).getDescriptor().getId() : item.getText(0));
		}
		return rows;
	}

	private IAction tool(String id) {
		return ((ActionContributionItem) _host.page.getSite().getActionBars().getToolBarManager().find(id)).getAction();
	}

	private void toggle(String text) {
		for (IContributionItem item : _host.page.getSite().getActionBars().getMenuManager().getItems()) {
			// Every menu action with the matching text is run, and running one flips its setting,
			// so tests call toggle a second time with the same text to restore it.
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText())) {
				((ActionContributionItem) item).getAction().run();
			}
		}
	}

	@Test
	public void attributesGoToTheirTabs() {
		_host.select(ID);
		assertTrue(rows(0, true).contains("text"));
		assertFalse(rows(0, true).contains("onCommand"));
		// Only onCommand goes to the events tab at index 2, while the all tab at index 3 holds
		// attributes of both kinds.
		assertEquals(List.of("onCommand"), rows(2, true));
		assertTrue(rows(3, true).containsAll(List.of("text", "onCommand", "tabIndex")));
		assertTrue(rows(0, false).contains("Tab Index"));
		toggle(PropertiesMessages.display_attribute_names);
		assertTrue(rows(0, false).contains("tabIndex"));
		// Running the toggle again brings back the shown labels.
		toggle(PropertiesMessages.display_attribute_names);
	}

	@Test
	public void addAndRemoveCustomAttributes() {
		_host.select(ID);
		ElementModel element = _designer.getFirstSelectedElement();
		tab(0);
		// On the general tab, Remove starts disabled.
		assertFalse(tool(PropertiesMessages.remove_attribute_action_id).isEnabled());
		tool(PropertiesMessages.add_attribute_action_id).run();
		// The first add switches to the customize attributes tab; the category is compared by
		// identity with the message constant.
		assertSame(PropertiesMessages.property_tab_customize_attributes_category, NxTabbedPropertySheetPage.currentCategory);
		tool(PropertiesMessages.add_attribute_action_id).run();
		// Each add creates an attribute set to "value", and a name already in use gets a number
		// appended, so the second add makes property_name1.
		assertEquals("value", element.getAttribute("property_name"));
		assertEquals("value", element.getAttribute("property_name1"));
		// The new row's name is being edited: Enter renames it.
		enter("color");
		assertEquals("value", element.getAttribute("color"));
		// Renaming moves the value to the new name and removes the old attribute instead of
		// copying it.
		assertFalse(element.getFileElement().hasAttribute("property_name1"));
		// A name that is not an XML name changes nothing and closes the undo group.
		((NxPropertySection) _host.page.getCurrentNxTab().getSections()[0]).getPage().getViewer().addCellEditor(table().getItem(0), 0);
		enter("bad name");
		assertEquals("value", element.getAttribute("property_name"));
		assertFalse(_designer.getUndoRedoAction().isMultipleUndoRedoTrap());
		assertTrue(tool(PropertiesMessages.remove_attribute_action_id).isEnabled());
		table().setSelection(0);
		tool(PropertiesMessages.remove_attribute_action_id).run();
		assertFalse(element.getFileElement().hasAttribute("property_name"));
		assertEquals(List.of("color"), rows(1, true));
		// With the root element selected, both add and remove are disabled.
		_host.editor.setSelection(new StructuredSelection(_designer.getRootElement()));
		assertFalse(tool(PropertiesMessages.add_attribute_action_id).isEnabled());
		assertFalse(tool(PropertiesMessages.remove_attribute_action_id).isEnabled());
	}

	@Test
	public void pageBuildsBeforeTheDesignerExists() {
		// The adapter comes from an editor that was never opened, so the page must build its
		// control while no designer exists.
		IPropertySheetPage page = new ObnonorXmlEditor().getAdapter(IPropertySheetPage.class);
		page.createControl(_host.shell);
		assertFalse(page.getControl().isDisposed());
	}

	// Types into the cell editor that is open, then presses Enter.
	private void enter(String value) {
		// The open cell editor is the table's first child control.
		Text text = (Text) table().getChildren()[0];
		text.setText(value);
		Event enter = new Event();
		// notifyListeners runs the editor's Traverse listeners directly, and TRAVERSE_RETURN is
		// the detail they receive for Enter.
		enter.detail = SWT.TRAVERSE_RETURN;
		text.notifyListeners(SWT.Traverse, enter);
	}

	@Test
	public void displayPreferencesFilterRows() {
		_host.select(ID);
		ElementModel element = _designer.getFirstSelectedElement();
		// A value in braces counts as data-bound, and those rows stay hidden until the data-bound
		// toggle is turned on.
		_designer.changeComponentAttribute(element, "width", "{bean.width}");
		_host.page.refresh();
		assertFalse(rows(0, true).contains("width"));
		toggle(PropertiesMessages.display_attributes_with_data_bound_values);
		assertTrue(rows(0, true).contains("width"));
		assertTrue(rows(0, true).contains("height"));
		// This toggle hides rows whose attribute has no value, such as height here.
		toggle(PropertiesMessages.display_attributes_with_values);
		assertFalse(rows(0, true).contains("height"));
		toggle(PropertiesMessages.display_attributes_with_values);
		// Both toggles run again, restoring the preferences for later tests.
		toggle(PropertiesMessages.display_attributes_with_data_bound_values);
	}
}
