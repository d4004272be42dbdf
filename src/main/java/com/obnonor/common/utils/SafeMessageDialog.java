/*
 * Opens JFace message dialogs from any thread by running them on the default display's UI thread.
 * Some calls wait for the dialog to close through syncExec, and others queue it through asyncExec.
 * The parent is whichever shell is active when the dialog runs.
 */
package com.obnonor.common.utils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SafeMessageDialog
{
	private static Shell shell()
	{
		return Display.getDefault().getActiveShell();
	}

	public static void errorMessage(String title, String message)
	{
		Display.getDefault().syncExec(() -> MessageDialog.openError(shell(), title, message));
	}

	public static void informationMessage(String title, String message)
	{
		Display.getDefault().syncExec(() -> MessageDialog.openInformation(shell(), title, message));
	}

	public static void asyncErrorMessage(String title, String message)
	{
		// Returns at once, and the dialog appears later when the UI thread works through its
		// queue.
		Display.getDefault().asyncExec(() -> MessageDialog.openError(shell(), title, message));
	}

	public static void asyncInformationMessage(String title, String message)
	{
		Display.getDefault().asyncExec(() -> MessageDialog.openInformation(shell(), title, message));
	}

	public static boolean questionMessage(String title, String message)
	{
		// A one-element array carries the answer out of the lambda, since a lambda cannot assign a
		// local. syncExec returns only after the dialog closes, so the value is set by then.
		boolean[] result = new boolean[1];
		Display.getDefault().syncExec(() -> result[0] = MessageDialog.openQuestion(shell(), title, message));
		return result[0];
	}

	// The pressed button's index, or -1 when closed without one.
	public static int questionMessage(String title, String message, String[] labels, int defaultIndex)
	{
		int[] result = new int[1];
		Display.getDefault().syncExec(() -> result[0] = new MessageDialog(shell(), title, null, message, MessageDialog.QUESTION, defaultIndex, labels).open());
		return result[0];
	}

	public static String borderPlacement(String title, String message, String[] labels)
	{
		int index = questionMessage(title, message, labels, 0);
		// For example, labels {"north", "south"} with the second button pressed give "south", and
		// closing the dialog gives null.
		return index < 0 ? null : labels[index];
	}
}
