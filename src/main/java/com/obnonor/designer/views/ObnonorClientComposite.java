/*
 * Holds the client session that renders a page. The session is made by create, not by the
 * constructor, so getClientSession returns null until create runs.
 */
package com.obnonor.designer.views;

import com.obnonor.client.ClientSession;

import java.awt.TextField;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Composite;

/**
 * The area the client renders the design into.
 */
public class ObnonorClientComposite extends Composite
{
	private ObnonorVisualEditor _visualEditor;
	private ClientSession _clientSession;

	public ObnonorClientComposite(ObnonorVisualEditor visualEditor, Composite parent, int style)
	{
		super(parent, style);
		_visualEditor = visualEditor;
	}

	public void create(String contextName, String page, Vector tagMappingFiles, Vector stylesheetFiles, IResource[] resources,
	                   String defaultStylesheet, String documentBase, int mode)
	{
		_clientSession = new ClientSession(contextName, page, tagMappingFiles, stylesheetFiles, resources, defaultStylesheet, documentBase, mode);
		// Also stores a text field holding the page name straight into the editor's field.
		_visualEditor._textField = new TextField(page);
	}

	public ClientSession getClientSession()
	{
		return _clientSession;
	}

	public void addStylesheet(IProject project, String url)
	{
		// The URL goes to the session, so create must have run first.
		_clientSession.addStylesheet(url);
	}
}
