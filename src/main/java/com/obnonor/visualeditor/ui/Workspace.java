/*
 * Holds a project and client session and creates a Designer for them when create is called;
 * getDesigner returns null and isPreviewing fails until then. Preview detection compares the UI
 * root's children with the designer's last rendering.
 */
package com.obnonor.visualeditor.ui;

import com.obnonor.client.ClientSession;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;

public class Workspace
{
	private IProject _project;
	private ClientSession _clientSession;
	private Designer _designer;

	public Workspace(IProject project, ClientSession clientSession)
	{
		_project = project;
		_clientSession = clientSession;
	}

	public void create(IEditorPart editorPart)
	{
		_designer = new Designer(_project, _clientSession);
	}

	public Designer getDesigner()
	{
		return _designer;
	}

	/**
	 * True while the UI document shows a retrieved page in place of the designer's rendering.
	 */
	public boolean isPreviewing()
	{
		List<com.obnonor.xml.Element> shown = _designer.getUiDocument().getRootElement().getChildren();
		// An empty root gives false. A root holding the rendering gives false. A root holding only
		// another element, such as a retrieved page, gives true.
		return !shown.isEmpty() && !shown.contains(_designer._rendering);
	}
}
