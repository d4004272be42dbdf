/*
 * Drives three editor dialogs through the shared harness: each test queues an answer that fills
 * the dialog and presses its default button, then opens the dialog through the view and checks the
 * model and the undo history afterward.
 */
package com.obnonor.designer.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obnonor.visualeditor.element.ElementModel;

import host.OpenSample;

import java.util.Vector;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.List;
import org.junit.Test;

public class DialogsTest extends OpenSample
{
	@Test
	public void borderPositionSetsTheAttribute()
	{
		ElementModel title = select("title");
		answer(shell -> find(shell, Combo.class).get(0).setText("south"));
		assertTrue(_view.borderPosition(title));
		assertEquals("south", title.getAttribute("borderPosition"));
	}

	@Test
	public void editSourceRejectsBadXmlThenReplacesUndoably()
	{
		ElementModel title = select("title");
		ElementModel parent = title.getParentElement();
		int index = parent.getChildren().indexOf(title);
		// A one-element array lets the answer lambda, which runs later from the display timer,
		// pass a result back to the test.
		boolean[] keptOpen = new boolean[1];
		answer(shell ->
		{
			editable(shell).setText("<label");
			press(shell.getDefaultButton());
			// Pressing OK with "<label" must leave the dialog open; the answer then types valid
			// markup, and answer itself presses OK a second time.
			keptOpen[0] = !shell.isDisposed();
			// The two labels replace the selected title, taking its index and its namespace.
			editable(shell).setText("<label id='a'/><label id='b' text='B'/>");
		});
		_view.editSource();
		assertTrue(keptOpen[0]);
		assertEquals("a", parent.getChildAt(index).getAttribute("id"));
		assertEquals("B", parent.getChildAt(index + 1).getAttribute("text"));
		assertEquals(title.getNamespaceUri(), parent.getChildAt(index).getNamespaceUri());
		// Three undos bring back the original title object at its index, with the parent again
		// holding four children.
		for (int i = 0; i < 3; i++)
			_designer.getUndoRedoAction().undoAction();
		assertSame(title, parent.getChildAt(index));
		assertEquals(4, parent.getChildren().size());
	}

	@Test
	public void tabOrderWritesTheNewOrderInOneUndo()
	{
		ElementModel pane = select("root");
		Vector<ElementModel> children = new Vector<ElementModel>(pane.getChildren());
		answer(shell ->
		{
			find(shell, List.class).get(0).select(1);
			// Moving entry 1 up swaps the first two; tabIndex values are then written by list
			// position, so the former second child gets "1", the first gets "2" and the fourth
			// gets "4".
			press(find(shell, Button.class).get(0)); //Up
		});
		_view.tabOrder();
		assertEquals("1", children.get(1).getAttribute("tabIndex"));
		assertEquals("2", children.get(0).getAttribute("tabIndex"));
		assertEquals("4", children.get(3).getAttribute("tabIndex"));
		// One undo clears the written index, so the whole reorder is a single undo step.
		_designer.getUndoRedoAction().undoAction();
		assertEquals("", children.get(1).getAttribute("tabIndex"));
	}
}
