/*
 * A Designer becomes usable after load, which sets the DOM and model root that most methods read,
 * clears the selection and undo history and renders. Each fire method tells the listeners,
 * iterating over a copy, and then re-renders. render rebuilds the whole UI copy from the DOM
 * unless updates are frozen. The UndoRedoAction is added as the first listener in the constructor,
 * so it hears each fired change before any listener added later.
 */
package com.obnonor.visualeditor.ui;

import com.obnonor.client.ClientSession;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.visualeditor.actions.MenuEnablementHandler;
import com.obnonor.visualeditor.actions.UndoRedoAction;
import com.obnonor.visualeditor.adapters.ErrorMessageHandler;
import com.obnonor.visualeditor.adapters.ModelListener;
import com.obnonor.visualeditor.adapters.SelectionDecorator;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Owns the edited file's DOM and its model tree, tells the listeners of each change and renders the
 * file into the client's UI document.
 */
public class Designer
{
	private IProject _project;
	private ClientSession _clientSession;
	private Document _document;
	private ElementModel _rootElement;
	/**
	 * setSelectedElement stores the vector it is given, and getSelectedElement hands back that
	 * same vector.
	 */
	private Vector<ElementModel> _selectedElements = new Vector<ElementModel>();
	private Vector<ModelListener> _listeners = new Vector<ModelListener>();
	private UndoRedoAction _undoRedoAction = new UndoRedoAction(this);
	private MenuEnablementHandler _menuEnablementHandler = new MenuEnablementHandler(this);
	private ErrorMessageHandler _errorMessageHandler;
	private SelectionDecorator _selectionDecorator;
	/**
	 * While true, render returns at once, so a batch of changes appears in one render when
	 * freezeUiUpdates(false) runs.
	 */
	private boolean _uiUpdatesFrozen;
	// The designer's last rendering in the UI document; a retrieved page replaces it while previewing.
	com.obnonor.xml.Element _rendering;

	public Designer(IProject project, ClientSession clientSession)
	{
		_project = project;
		_clientSession = clientSession;
		// Registering the undo-redo action here means it receives every change event the fire
		// methods send.
		addModelListener(_undoRedoAction);
	}

	public IProject getProject()
	{
		return _project;
	}

	public ClientSession getClientSession()
	{
		return _clientSession;
	}

	public UndoRedoAction getUndoRedoAction()
	{
		return _undoRedoAction;
	}

	public MenuEnablementHandler getMenuEnablementHandler()
	{
		return _menuEnablementHandler;
	}

	public void addModelListener(ModelListener listener)
	{
		_listeners.add(listener);
	}

	public void removeModelListener(ModelListener listener)
	{
		_listeners.remove(listener);
	}

	public void setErrorMessageHandler(ErrorMessageHandler errorMessageHandler)
	{
		_errorMessageHandler = errorMessageHandler;
	}

	public void setSelectionDecorator(SelectionDecorator selectionDecorator)
	{
		_selectionDecorator = selectionDecorator;
	}

	public Vector<ElementModel> getSelectedElement()
	{
		return _selectedElements;
	}

	public ElementModel getFirstSelectedElement()
	{
		return _selectedElements.isEmpty() ? null : _selectedElements.get(0);
	}

	/**
	 * Selection changes notify listeners but do not re-render.
	 */
	public void setSelectedElement(Vector<ElementModel> elements)
	{
		_selectedElements = elements;
		for (ModelListener listener : new Vector<ModelListener>(_listeners))
		{
			listener.selectionChanged(elements);
		}
	}

	public boolean load(String documentText)
	{
		// Any exception, from parsing or from the document load that follows, is shown through the
		// error handler, which must be set, and the result is false.
		try
		{
			return load(XmlParser.parse(documentText));
		}
		catch (Exception e)
		{
			_errorMessageHandler.errorMessage("Obnonor Studio - Invalid Document", e.getMessage());
			return false;
		}
	}

	public boolean load(Document document)
	{
		_document = document;
		// The model tree is built before render, and the old selection and undo history are
		// dropped because they refer to models of the previous DOM.
		_rootElement = new ElementModel(this, document.getDocumentElement(), null);
		_selectedElements = new Vector<ElementModel>();
		_undoRedoAction.clearUndoHistory();
		render();
		return true;
	}

	public ElementModel getRootElement()
	{
		return _rootElement;
	}

	public ElementModel getVisualElementModel()
	{
		return _rootElement;
	}

	public ElementModel getElementModelByFileElement(Element element)
	{
		return find(_rootElement, element);
	}

	/**
	 * Depth-first search comparing DOM nodes by identity; it returns null when the element has no
	 * model in the tree.
	 */
	private static ElementModel find(ElementModel model, Element element)
	{
		if (model.getFileElement() == element)
		{
			return model;
		}
		for (ElementModel child : model.getChildren())
		{
			ElementModel found = find(child, element);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	public ElementModel createElementModel(String localName, String namespace, String prefix, ElementModel parent, int index)
	{
		// Example: localName "button" with prefix "x" gives "x:button"; a null or empty prefix
		// gives just "button".
		String name = prefix == null || prefix.length() == 0 ? localName : prefix + ":" + localName;
		ElementModel model = new ElementModel(this, _document.createElementNS(namespace, name), null);
		// A null parent leaves the model detached; no event is fired here in either case. Adoption
		// is not needed because the element comes from this document.
		if (parent != null)
		{
			parent.insertChildAt(model, index, false);
		}
		return model;
	}

	public void fireElementAdded(ElementModel element, ElementModel parent)
	{
		for (ModelListener listener : new Vector<ModelListener>(_listeners))
		{
			listener.componentAdded(element, parent);
		}
		render();
	}

	public void fireElementRemoved(ElementModel element, ElementModel parent)
	{
		for (ModelListener listener : new Vector<ModelListener>(_listeners))
		{
			listener.componentRemoved(element, parent);
		}
		render();
	}

	public void fireAttributeChanged(ElementModel element, String name, String newValue, String oldValue)
	{
		for (ModelListener listener : new Vector<ModelListener>(_listeners))
		{
			listener.componentAttributeChanged(element, name, newValue, oldValue);
		}
		render();
	}

	public void fireRefreshComponent(ElementModel element)
	{
		for (ModelListener listener : new Vector<ModelListener>(_listeners))
		{
			listener.refreshComponent(element);
		}
		render();
	}

	public void changeComponentAttribute(ElementModel element, String name, String value)
	{
		// Records null for a missing attribute, so an undo that restores the old value removes the
		// attribute again.
		String oldValue = element.getFileElement().hasAttribute(name) ? element.getAttribute(name) : null;
		element.setAttribute(name, value);
		fireAttributeChanged(element, name, value, oldValue);
	}

	public String getMcoNamespace()
	{
		return "http://openxal.org/core/mco";
	}

	public String getMcoPrefix()
	{
		return prefix(getMcoNamespace(), "mco");
	}

	public String getXincludeNamespace()
	{
		return "http://www.w3.org/2001/XInclude";
	}

	public String getXIncludePrefix()
	{
		return prefix(getXincludeNamespace(), "xi");
	}

	private String prefix(String namespace, String defaultPrefix)
	{
		// Uses the prefix the root element binds to the namespace; if the root binds it to "x",
		// that is returned, otherwise the default such as "mco" or "xi".
		String prefix = _document.getDocumentElement().lookupPrefix(namespace);
		return prefix != null ? prefix : defaultPrefix;
	}

	/**
	 * Wraps a root that is not an xal element in one, so declarations can stand beside the UI.
	 */
	public void addXALRootElement()
	{
		Element root = _document.getDocumentElement();
		if (!"xal".equals(root.getLocalName()))
		{
			// The new root takes the old root's namespace and prefix: a root "ui:window" gets
			// "ui:xal".
			Element xal = _document.createElementNS(root.getNamespaceURI(), root.getPrefix() == null ? "xal" : root.getPrefix() + ":xal");
			// Replacing detaches the old root from the document so that it can become the new
			// root's first child.
			_document.replaceChild(xal, root);
			ElementModel xalModel = new ElementModel(this, xal, null);
			// The xal model is empty, so index 0 appends the old root model in both the DOM and
			// the list, and setParent gives it the new root as parent.
			xalModel.insertChildAt(_rootElement, 0, false);
			_rootElement = xalModel;
		}
	}

	public com.obnonor.xml.Document getUiDocument()
	{
		return _clientSession.getDocumentRegistry().getUiDocument();
	}

	public SchemaParser getUiSchemaParser()
	{
		return SchemaManager.getSchemaRepository(_project).getSchemaParser("http://openxal.org/ui");
	}

	public void freezeUiUpdates(boolean freeze)
	{
		_uiUpdatesFrozen = freeze;
		// Called both ways: when freezing it returns at once, and when unfreezing it shows the
		// changes made while frozen.
		render();
	}

	private void render()
	{
		if (_uiUpdatesFrozen)
		{
			return;
		}
		com.obnonor.xml.Document uiDocument = getUiDocument();
		// The clear and the append happen while holding the UI document's synchronization object,
		// so code locking the same object never sees the root between them. Clearing also drops
		// any previewed page.
		synchronized (uiDocument.getDomSynchronizationObject())
		{
			ElementModel.removeAllChildren(uiDocument.getRootElement());
			// Kept so Workspace.isPreviewing can tell whether the UI root still shows this
			// rendering.
			_rendering = toUiElement(_document.getDocumentElement());
			uiDocument.getRootElement().appendChild(_rendering);
		}
	}

	private static com.obnonor.xml.Element toUiElement(Element element)
	{
		// Copies the local name, attributes by their written names and element children
		// recursively; text is dropped. Example: <ui:button label="OK">Hi</ui:button> becomes a
		// button with label=OK and no text.
		com.obnonor.xml.Element uiElement = new com.obnonor.xml.Element(element.getLocalName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			uiElement.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		for (org.w3c.dom.Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element)
			{
				uiElement.appendChild(toUiElement((Element) child));
			}
		}
		return uiElement;
	}
}
