// Plain stand-in for the client renderer's session; the real client is a separate runtime.
package com.obnonor.client;

import com.obnonor.client.netservice.RequestService;
import com.obnonor.client.visualeditor.VisualEditor;
import com.obnonor.xml.Document;

import java.util.Vector;

public class ClientSession
{
	private Document _uiDocument = new Document();
	private RequestService _requestService;
	private VisualEditor _visualEditor = new VisualEditor();
	private Vector<String> _stylesheets = new Vector<String>();
	// Kept as given: the stand-in renders no tags or styles.
	private Object[] _settings;

	public ClientSession(String contextName, String page, Vector tagMappingFiles, Vector stylesheetFiles,
	                     Object[] resources, String defaultStylesheet, String documentBase, int mode)
	{
		_requestService = new RequestService(this, documentBase);
		_settings = new Object[] { contextName, page, tagMappingFiles, stylesheetFiles, resources, defaultStylesheet, mode };
	}

	public ClientSession getDocumentRegistry()
	{
		return this;
	}

	public Document getUiDocument()
	{
		return _uiDocument;
	}

	public RequestService getRequestService()
	{
		return _requestService;
	}

	public ClientSession getDisplayService()
	{
		return this;
	}

	public VisualEditor getVisualEditor()
	{
		return _visualEditor;
	}

	public void addStylesheet(String url)
	{
		_stylesheets.add(url);
	}
}
