package com.obnonor.designer.dialogs;

import static org.junit.Assert.*;

import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import host.Host;

import java.util.ArrayList;
import java.util.Vector;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.*;

public class DialogsTest
{
	private Host _host;
	private ObnonorVisualEditor _view;
	private Designer _designer;

	@Before
	public void open() throws Exception
	{
		_host = Host.open(Host.copySample());
		_view = _host.editor.getObnonorVisualEditor();
		_designer = _view.getDesigner();
	}

	@After
	public void close()
	{
		_host.shell.dispose();
	}

	private ElementModel select(String id)
	{
		_host.select(id);
		return _view.getSelectedElement();
	}

	//Fills the next dialog, then presses its default button
	public static void answer(Consumer<Shell> fill)
	{
		Display.getDefault().timerExec(500, () ->
		{
			Shell shell = Display.getDefault().getActiveShell();
			fill.accept(shell);
			press(shell.getDefaultButton());
		});
	}

	public static void press(Button button)
	{
		button.notifyListeners(SWT.Selection, new Event());
	}

	public static <T> java.util.List<T> find(Composite composite, Class<T> type)
	{
		java.util.List<T> found = new ArrayList<T>();
		for (Control control : composite.getChildren())
		{
			if (type.isInstance(control))
				found.add(type.cast(control));
			if (control instanceof Composite)
				found.addAll(find((Composite)control, type));
		}
		return found;
	}

	public static Text editable(Shell shell)
	{
		return find(shell, Text.class).stream().filter(Text::getEditable).findFirst().get();
	}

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
		boolean[] keptOpen = new boolean[1];
		answer(shell ->
		{
			editable(shell).setText("<label");
			press(shell.getDefaultButton());
			keptOpen[0] = !shell.isDisposed();
			editable(shell).setText("<label id='a'/><label id='b' text='B'/>");
		});
		_view.editSource();
		assertTrue(keptOpen[0]);
		assertEquals("a", parent.getChildAt(index).getAttribute("id"));
		assertEquals("B", parent.getChildAt(index + 1).getAttribute("text"));
		assertEquals(title.getNamespaceUri(), parent.getChildAt(index).getNamespaceUri());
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
			press(find(shell, Button.class).get(0)); //Up
		});
		_view.tabOrder();
		assertEquals("1", children.get(1).getAttribute("tabIndex"));
		assertEquals("2", children.get(0).getAttribute("tabIndex"));
		assertEquals("4", children.get(3).getAttribute("tabIndex"));
		_designer.getUndoRedoAction().undoAction();
		assertEquals("", children.get(1).getAttribute("tabIndex"));
	}
}
