/*
 * Wires the global Undo and Redo to the designer of whichever editor was last activated. It does
 * this through a static editor field and two static actions that other parts, such as the
 * Properties page, can register too. Enablement is read from the designer's menu enablement
 * handler on activation and after each run.
 */
package com.obnonor.designer.editors;

import com.obnonor.visualeditor.actions.MenuEnablementHandler;
import com.obnonor.visualeditor.actions.UndoRedoAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Undo and redo of the active editor's designer, shared by the editor and its Properties page.
 */
public class ObnonorXmlEditorContributor extends EditorActionBarContributor
{
	/**
	 * Static and shared by every editor. It must be set by setActiveEditor before any action runs
	 * or updates enablement.
	 */
	private static ObnonorXmlEditor _activeEditor;

	public static Action _undoAction = new Action("Undo")
	{
		public void run()
		{
			getUndoRedoAction().undoAction();
			// Re-reads enablement, since the step changes what can be undone or redone.
			updateUndoRedoActions();
		}
	};

	public static Action _redoAction = new Action("Redo")
	{
		public void run()
		{
			getUndoRedoAction().redoAction();
			updateUndoRedoActions();
		}
	};

	private static UndoRedoAction getUndoRedoAction()
	{
		return _activeEditor.getObnonorVisualEditor().getDesigner().getUndoRedoAction();
	}

	public void contributeToToolBar(IToolBarManager toolBarManager)
	{
		setUpActions(getActionBars(), toolBarManager);
	}

	public void setActiveEditor(IEditorPart targetEditor)
	{
		// The cast requires that this contributor is attached only to ObnonorXmlEditor.
		_activeEditor = (ObnonorXmlEditor) targetEditor;
		updateActions();
	}

	public static void setUpActions(IActionBars actionBars, IToolBarManager toolBarManager)
	{
		actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), _undoAction);
		actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), _redoAction);
		// A null tool bar manager registers only the global handlers, for callers without a tool
		// bar of their own.
		if (toolBarManager != null)
		{
			toolBarManager.add(_undoAction);
			toolBarManager.add(_redoAction);
		}
	}

	public static void updateActions()
	{
		updateUndoRedoActions();
	}

	public static void updateUndoRedoActions()
	{
		MenuEnablementHandler handler = _activeEditor.getObnonorVisualEditor().getDesigner().getMenuEnablementHandler();
		_undoAction.setEnabled(handler.canUndo());
		_redoAction.setEnabled(handler.canRedo());
	}
}
