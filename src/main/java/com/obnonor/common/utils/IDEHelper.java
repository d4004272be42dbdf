/*
 * Returns the active editor of the active workbench window's page. Call it on the UI thread, where
 * that window exists.
 */
package com.obnonor.common.utils;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class IDEHelper
{
	public static IEditorPart getActiveEditor()
	{
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	}
}
