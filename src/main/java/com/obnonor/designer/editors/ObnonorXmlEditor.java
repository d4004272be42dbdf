/*
 * When the design page is shown, the source text is loaded into the visual editor. When the source
 * page is shown after a good load, the designer's DOM is serialized back into it. One dirty flag
 * covers both pages: page switches and programmatic text changes restore it, while typing sets it
 * and saving clears it. Saving writes the source text when that page is active and the serialized
 * DOM otherwise. The editor also acts as the site's selection provider and supplies a tabbed
 * Properties page.
 */
package com.obnonor.designer.editors;

import com.obnonor.designer.properties.NxTabbedPropertySheetPage;
import com.obnonor.designer.views.ObnonorVisualEditor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * Editor of a UI file: page 0 designs it, page 1 shows its source.
 */
public class ObnonorXmlEditor extends MultiPageEditorPart implements ISelectionProvider
{
	private ObnonorVisualEditor _obnonorVisualEditor;
	private ScrolledComposite _designPage;
	private StyledText _sourcePage;
	private NxTabbedPropertySheetPage _propertyPage;
	/**
	 * ListenerList ignores a listener added twice.
	 */
	private ListenerList<ISelectionChangedListener> _selectionListeners = new ListenerList<ISelectionChangedListener>();
	/**
	 * Set by typing on the source page and by updateIsDirty callers, and cleared after a save.
	 */
	private boolean _dirty;
	/**
	 * True only when the last load of the source text into the designer succeeded. It decides
	 * whether the source page is refreshed from the DOM.
	 */
	private boolean _loaded;

	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		super.init(site, input);
		// Lets the Properties view and other selection listeners follow the designer's selection.
		site.setSelectionProvider(this);
		setPartName(input.getName());
	}

	protected void createPages()
	{
		_designPage = new ScrolledComposite(getContainer(), SWT.H_SCROLL | SWT.V_SCROLL);
		_designPage.setExpandHorizontal(true);
		_designPage.setExpandVertical(true);
		_obnonorVisualEditor = new ObnonorVisualEditor();
		_obnonorVisualEditor._obnonorXmlEditor = this;
		_obnonorVisualEditor.setFile(getFile());
		_obnonorVisualEditor.createPartControl(_designPage);
		setPageText(addPage(_designPage), "Design");

		_sourcePage = new StyledText(getContainer(), SWT.H_SCROLL | SWT.V_SCROLL);
		setPageText(addPage(_sourcePage), "Source");
		// Set before the modify listener is added, so loading the file does not mark the editor
		// dirty.
		_sourcePage.setText(readFile());
		_sourcePage.addModifyListener(e -> updateIsDirty());
	}

	private String readFile()
	{
		try (InputStream contents = getFile().getContents())
		{
			// Decoded as UTF-8, the same charset doSave writes.
			return new String(contents.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	// Shows text on the source page without changing the dirty flag.
	private void showSource(String text)
	{
		boolean dirty = _dirty;
		_sourcePage.setText(text);
		// setText fires the modify listener, which would mark the editor dirty, so the previous
		// flag is put back afterwards.
		updateIsDirty(dirty);
	}

	/**
	 * Leaving the source page loads its text into the designer; a failed load stays on the source page.
	 */
	protected void pageChange(int newPageIndex)
	{
		if (newPageIndex == 0)
		{
			boolean dirty = _dirty;
			// Cleared first, so that _loaded stays false if updateContents throws.
			_loaded = false;
			_loaded = _obnonorVisualEditor.updateContents(_sourcePage.getText());
			// Restores the flag from before the load, so switching pages alone never changes it.
			updateIsDirty(dirty);
			if (!_loaded)
			{
				return;
			}
		}
		else if (_loaded)
		{
			// Only after a good load. This way, text that failed to parse is not overwritten with
			// the designer's older state.
			showSource(getDocumentText());
		}
		super.pageChange(newPageIndex);
	}

	// The whole document: the declaration of the encoding it is saved in, and the nodes around the root.
	private String getDocumentText()
	{
		Document document = _obnonorVisualEditor.getDesigner().getRootElement().getFileElement().getOwnerDocument();
		LSSerializer serializer = ((DOMImplementationLS) document.getImplementation()).createLSSerializer();
		// Off because the fixed header below declares UTF-8. writeToString would otherwise add its
		// own UTF-16 declaration to each node.
		serializer.getDomConfig().setParameter("xml-declaration", false);
		StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		// Each top-level node, such as a comment, a processing instruction or the root element,
		// goes on its own line after the header.
		for (Node node = document.getFirstChild(); node != null; node = node.getNextSibling())
		{
			text.append('\n').append(serializer.writeToString(node));
		}
		return text.toString();
	}

	// The design page of an editor with no unsaved changes shows what the file holds now.
	public void setActivePage(int pageIndex)
	{
		if (pageIndex == 0 && !_dirty)
		{
			showSource(readFile());
		}
		super.setActivePage(pageIndex);
	}

	public ObnonorVisualEditor getObnonorVisualEditor()
	{
		return _obnonorVisualEditor;
	}

	private IFile getFile()
	{
		return ((IFileEditorInput) getEditorInput()).getFile();
	}

	public IProject getProject()
	{
		return getFile().getProject();
	}

	public void setMinDesignerSize(int width, int height)
	{
		_designPage.setMinSize(width, height);
	}

	public void updateIsDirty()
	{
		// Any source edit marks the editor dirty.
		updateIsDirty(true);
	}

	public void updateIsDirty(boolean dirty)
	{
		_dirty = dirty;
		firePropertyChange(PROP_DIRTY);
		// Tells the workbench so the title's dirty marker and Save follow the flag, then refreshes
		// undo/redo enablement.
		_obnonorVisualEditor.updateUndoRedoActions();
	}

	public boolean isDirty()
	{
		return _dirty;
	}

	public void doSave(IProgressMonitor monitor)
	{
		// On the source page the text is saved as typed, even if it does not parse. On the design
		// page the designer's DOM is serialized.
		String text = getActivePage() == 1 ? _sourcePage.getText() : getDocumentText();
		try
		{
			// force saves even when the workspace copy is out of sync with disk, and keepHistory
			// adds a local history entry.
			getFile().setContents(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, true, monitor);
			updateIsDirty(false);
		}
		catch (CoreException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void doSaveAs()
	{
	}

	public boolean isSaveAsAllowed()
	{
		return false;
	}

	public NxTabbedPropertySheetPage getPropertyPage()
	{
		if (_propertyPage == null)
		{
			// Built lazily on the first request and reused afterwards.
			_propertyPage = new NxTabbedPropertySheetPage(this);
		}
		return _propertyPage;
	}

	public <T> T getAdapter(Class<T> adapter)
	{
		return adapter == IPropertySheetPage.class ? adapter.cast(getPropertyPage()) : super.getAdapter(adapter);
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		_selectionListeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
		_selectionListeners.remove(listener);
	}

	public ISelection getSelection()
	{
		return new StructuredSelection(_obnonorVisualEditor.getDesigner().getSelectedElement());
	}

	public void setSelection(ISelection selection)
	{
		// Pushes the selection into the designer first, then tells listeners in the order they
		// were added.
		_obnonorVisualEditor.getDesigner().setSelectedElement(new Vector(((IStructuredSelection) selection).toList()));
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		for (ISelectionChangedListener listener : _selectionListeners)
		{
			listener.selectionChanged(event);
		}
	}
}
