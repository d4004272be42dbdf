/*
 * Tests the Designer and its undo history directly, without the editor. Each test loads a root
 * pane holding three labels and records edits through the designer or through the UndoRedoAction
 * notifications. It then undoes and redoes them and compares the file DOM. ids() flattens the
 * pane's child nodes into one string, so "abc" is the loaded order.
 */
package com.obnonor.visualeditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.client.ClientSession;
import com.obnonor.visualeditor.actions.UndoRedoAction;
import com.obnonor.visualeditor.adapters.ErrorMessageHandler;
import com.obnonor.visualeditor.element.ElementModel;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;

public class DesignerTest
{
	private Designer _designer;
	private UndoRedoAction _undo;
	private ElementModel _pane;
	private String _error;

	@Before
	public void load()
	{
		_designer = new Designer(null, new ClientSession("/t", "", null, null, null, null, null, 1));
		// A dynamic proxy implements ErrorMessageHandler, and any call on it stores its second
		// argument as the last error message.
		_designer.setErrorMessageHandler((ErrorMessageHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { ErrorMessageHandler.class }, (proxy, method, args) -> _error = (String) args[1]));
		assertTrue(_designer.load("<xal xmlns='http://openxal.org/ui'><rootPane id='p'><label id='a'/><label id='b'/><label id='c'/></rootPane></xal>"));
		_undo = _designer.getUndoRedoAction();
		_pane = _designer.getRootElement().getChildAt(0);
	}

	private String ids()
	{
		String ids = "";
		for (org.w3c.dom.Node n = _pane.getFileElement().getFirstChild(); n != null; n = n.getNextSibling())
		{
			// Missing attributes give an empty string in DOM, so an element whose id was removed
			// adds nothing, while a text node adds its text.
			ids += n instanceof org.w3c.dom.Element ? ((org.w3c.dom.Element) n).getAttribute("id") : n.getTextContent();
		}
		return ids;
	}

	@Test
	public void attributeChangeIsUndoneAndRedoneInTheFileAndTheUiDocument()
	{
		ElementModel a = _pane.getChildAt(0);
		_designer.changeComponentAttribute(a, "text", "Hi");
		assertEquals("Hi", a.getFileElement().getAttribute("text"));
		// The edit is also mirrored into the client UI document, three levels down, where the
		// label sits.
		assertEquals("Hi", _designer.getUiDocument().getRootElement().getChildren().get(0).getChildren().get(0).getChildren().get(0).getAttribute("text"));
		_undo.undoAction();
		assertFalse(a.getFileElement().hasAttribute("text"));
		_undo.redoAction();
		assertEquals("Hi", a.getFileElement().getAttribute("text"));
	}

	@Test
	public void everyKindOfStepIsUndoneInReverseAndRedone()
	{
		ElementModel b = _pane.getChildAt(1);
		ElementModel a = _pane.getChildAt(0);
		// Each change is made to the model first and then reported to the history; six steps are
		// recorded: move up, reorder, add text, remove text, replace text and the id change.
		_pane.removeChild(b);
		_pane.insertChildAt(b, 0, false);
		_designer.fireRefreshComponent(_pane);
		_undo.componentMovedUp(b);
		_pane.removeChild(a);
		_pane.insertChildAt(a, 2, false);
		_undo.componentReordered(_pane, _pane, 1, 2);
		org.w3c.dom.Node text = _pane.getFileElement().appendChild(_pane.getFileElement().getOwnerDocument().createTextNode("t"));
		_undo.componentAdded(text, _pane);
		_pane.getFileElement().removeChild(text);
		_undo.componentRemoved(text, _pane);
		_pane.getChildAt(0).getFileElement().setTextContent("new");
		_undo.replaceElementText(_pane.getChildAt(0), "", "new");
		_designer.changeComponentAttribute(a, "id", null);
		// The order is now b, c, a, and a adds nothing because its id is gone, giving "bc".
		assertEquals("bc", ids());
		for (int i = 0; i < 6; i++)
		{
			_undo.undoAction();
		}
		assertEquals("abc", ids());
		// b, back at index 1, has lost the replaced text.
		assertEquals("", _pane.getChildAt(1).getFileElement().getTextContent());
		// Redo runs until canRedo is false, however many steps remain.
		while (_undo.canRedo())
		{
			_undo.redoAction();
		}
		assertEquals("bc", ids());
		assertEquals("new", _pane.getChildAt(0).getFileElement().getTextContent());
	}

	@Test
	public void groupIsOneStepAndReplayRecordsNothing()
	{
		// While the trap is on, changes collect into one undo step, so one undo takes width from
		// "2" back to unset and no further undo exists.
		_undo.setMultipleUndoRedoTrap(true);
		_designer.changeComponentAttribute(_pane, "width", "1");
		_designer.changeComponentAttribute(_pane, "width", "2");
		_undo.setMultipleUndoRedoTrap(false);
		_undo.undoAction();
		assertEquals("", _pane.getAttribute("width"));
		assertFalse(_undo.canUndo());
		_undo.redoAction();
		assertEquals("2", _pane.getAttribute("width"));
		// After the redo the history holds a single entry, so replaying the group recorded nothing
		// new.
		assertEquals(1, _undo._objectUndoRespository.size());
	}

	@Test
	public void capDropsOldestAndNewEditClearsRedo()
	{
		// With a cap of 2, three changes keep only the last two, and undoing both leaves width at
		// "1" from the step that was dropped.
		_undo.setMaxUndoCount(2);
		for (int i = 1; i <= 3; i++)
		{
			_designer.changeComponentAttribute(_pane, "width", "" + i);
		}
		_undo.undoAction();
		_undo.undoAction();
		assertFalse(_undo.canUndo());
		assertEquals("1", _pane.getAttribute("width"));
		// A new edit made after undoing clears the redo list.
		_designer.changeComponentAttribute(_pane, "height", "5");
		assertFalse(_undo.canRedo());
	}

	@Test
	public void removedElementComesBackAtItsIndex()
	{
		ElementModel b = _pane.getChildAt(1);
		_pane.removeChild(b);
		// Reporting the removal with its parent lets undo put b back at index 1 rather than at the
		// end.
		_designer.fireElementRemoved(b, _pane);
		assertEquals("ac", ids());
		_undo.undoAction();
		assertEquals("abc", ids());
		assertEquals(b, _pane.getChildAt(1));
	}

	@Test
	public void failedLoadReportsAndKeepsTheDocument()
	{
		// A failed load reports a non-empty message and leaves the loaded model unchanged.
		assertFalse(_designer.load("<xal><broken></xal>"));
		assertTrue(_error.length() > 0);
		assertEquals("abc", ids());
	}
}
