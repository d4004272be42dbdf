/*
 * Answers whether undo and redo are enabled by passing each query to the designer's
 * UndoRedoAction; it keeps no state of its own.
 */
package com.obnonor.visualeditor.actions;

import com.obnonor.visualeditor.ui.Designer;

public class MenuEnablementHandler
{
	private Designer _designer;

	public MenuEnablementHandler(Designer designer)
	{
		_designer = designer;
	}

	public boolean canUndo()
	{
		return _designer.getUndoRedoAction().canUndo();
	}

	public boolean canRedo()
	{
		return _designer.getUndoRedoAction().canRedo();
	}
}
