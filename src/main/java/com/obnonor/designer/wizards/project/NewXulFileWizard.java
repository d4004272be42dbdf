/*
 * Creates a new xal file through Eclipse's standard new-file page, seeded with UTF-8 text holding
 * an XML declaration and an empty xal root element, then opens it in its editor. init must run
 * before performFinish, which uses the stored workbench. After a finish, getNewFile and
 * getEditorPart report what was created.
 */
package com.obnonor.designer.wizards.project;

import com.obnonor.common.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;

public class NewXulFileWizard extends Wizard implements INewWizard
{
	private WizardNewFileCreationPage _page;
	private IWorkbench _workbench;
	private IFile _newFile;
	private IEditorPart _editorPart;

	public NewXulFileWizard(IStructuredSelection selection)
	{
		_page = new WizardNewFileCreationPage("file", selection)
		{
			protected InputStream getInitialContents()
			{
				// Encoded as UTF-8 bytes to match the encoding that the declaration states.
				return new ByteArrayInputStream(StringUtil.changeToUTF8Bytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xal xmlns=\"http://openxal.org/ui\"/>\n"));
			}
		};
		_page.setFileExtension("xal");
		addPage(_page);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		_workbench = workbench;
	}

	public void setDialogDescription(String description)
	{
		_page.setDescription(description);
	}

	public boolean performFinish()
	{
		_newFile = _page.createNewFile();
		// A null file means the page could not create it; returning false keeps the wizard open.
		if (_newFile == null)
			return false;
		try
		{
			_editorPart = IDE.openEditor(_workbench.getActiveWorkbenchWindow().getActivePage(), _newFile);
			return true;
		}
		catch (PartInitException e)
		{
			_page.setErrorMessage(e.getMessage());
			return false;
		}
	}

	public IFile getNewFile()
	{
		return _newFile;
	}

	public IEditorPart getEditorPart()
	{
		return _editorPart;
	}
}
