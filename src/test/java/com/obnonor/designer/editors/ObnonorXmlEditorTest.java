/*
 * Exercises the multi-page XML editor on the copied sample page, with the visual designer on page
 * 0 and the source text on page 1. Edits on either page must mark the editor dirty, reach the
 * other page and be written to disk on save. Other tests open dialogs from the view and use the
 * undo and redo actions held by the editor contributor. They also cover the live preview, creating
 * MCO declarations, a contributed file drop handler and a preference read from the common plugin.
 */
package com.obnonor.designer.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.ObnonorCommonPlugin;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.views.InputIDValidator;
import com.obnonor.designer.views.visualeditor.IFileDropHandler;
import com.obnonor.visualeditor.element.ElementModel;

import host.Host;
import host.OpenSample;

import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;
import org.w3c.dom.Document;

public class ObnonorXmlEditorTest extends OpenSample
{
	/**
	 * Static because the drop handler is created from the class name given in the contributed
	 * extension, not by the test, so it can report back only through shared state.
	 */
	static ElementModel _dropped;

	public static class Drop implements IFileDropHandler
	{
		public void drop(ElementModel target, IFile file)
		{
			_dropped = target;
		}
	}

	@Test
	public void opensTheSampleWithItsSettings()
	{
		assertEquals("rootPane", _designer.getVisualElementModel().getChildAt(0).getLocalName());
		assertEquals(20, _designer.getUndoRedoAction().getMaxUndoCount());
		ScrolledComposite scrolled = (ScrolledComposite) _view.getObnonorClientComposite().getParent();
		// The scrolled area's minimum width follows the root pane's width attribute: 400 in the
		// sample and 500 once it is set to "500px".
		assertEquals(400, scrolled.getMinWidth());
		_designer.changeComponentAttribute(select("root"), "width", "500px");
		assertEquals(500, scrolled.getMinWidth());
		// Removing the width, as undoing a new width does, keeps the size.
		_designer.changeComponentAttribute(select("root"), "width", null);
		assertEquals(500, scrolled.getMinWidth());
		assertNotNull(_designer.getUiSchemaParser().getComplexType("slider"));
		assertEquals(0, _host.editor.getActivePage());
	}

	@Test
	public void changeSetsDirtyAndSaveWritesTheFile() throws Exception
	{
		ElementModel title = select("title");
		// The condition never becomes true, so this pumps events for the whole timeout and lets
		// queued UI updates, such as enabling the undo action, run before the checks.
		Host.runUntil(() -> false, 100);
		_designer.changeComponentAttribute(title, "text", "Saved");
		Host.runUntil(() -> false, 100);
		assertTrue(ObnonorXmlEditorContributor._undoAction.isEnabled());
		assertTrue(_host.editor.isDirty());
		title.toString();
		Document document = title.getFileElement().getOwnerDocument();
		// A comment placed before the root element in the file's DOM must survive saving, which
		// shows that save writes the whole document and not only the root element.
		document.insertBefore(document.createComment(" kept "), document.getDocumentElement());
		_host.editor.doSave(null);
		assertFalse(_host.editor.isDirty());
		String saved = Files.readString(_file.toPath());
		// The saved text starts with an XML declaration naming UTF-8, with a newline after each
		// top-level node.
		assertTrue(saved.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- kept -->\n<xal "));
		assertTrue(saved.contains("<label id=\"title\" text=\"Saved\"/>"));
	}

	@Test
	public void sourcePageEditsLoadIntoTheDesigner()
	{
		// Saving first leaves the editor clean, so the dirty check after the source edit shows
		// that typing on page 1 marks it dirty again.
		_designer.changeComponentAttribute(select("name"), "width", "300");
		_host.editor.doSave(null);
		Host.runUntil(() -> false, 100);
		_host.editor.setActivePage(1);
		StyledText source = find(_host.shell, StyledText.class).get(0);
		source.setText(source.getText().replace("Hello", "Changed"));
		assertTrue(_host.editor.isDirty());
		_host.editor.setActivePage(0);
		assertTrue(_host.editor.isDirty());
		Host.runUntil(() -> false, 100);
		// Loading source-page edits into the designer drops the undo history, so the undo action
		// is disabled afterward.
		assertFalse(ObnonorXmlEditorContributor._undoAction.isEnabled());
		assertEquals("Changed", select("title").getAttribute("text"));
	}

	@Test
	public void textAndNameUseSingleLineDialogs()
	{
		ElementModel title = select("title");
		answer(shell -> editable(shell).setText("Bye"));
		// editText and editName return the entered value and also store it in the element's text
		// and name attributes.
		assertEquals("Bye", _view.editText());
		answer(shell -> editable(shell).setText("heading"));
		assertEquals("heading", _view.editName());
		assertEquals("Bye", title.getAttribute("text"));
		assertEquals("heading", title.getAttribute("name"));
	}

	@Test
	public void refactorSelectionNeedsOneParent()
	{
		ElementModel root = select("root");
		Vector<ElementModel> selection = new Vector<ElementModel>(root.getChildren());
		// A refactor selection is valid only when its elements share one parent: adding that
		// parent makes it invalid, and an empty selection is invalid too.
		assertTrue(DesignerIDEHelper.isValidRefactorSelection(selection));
		selection.add(root);
		assertFalse(DesignerIDEHelper.isValidRefactorSelection(selection));
		assertFalse(DesignerIDEHelper.isValidRefactorSelection(new Vector<ElementModel>()));
		select("title");
		// With title selected, refactoring into the new include element puts the include at
		// title's place, index 0 of root, and returns the moved markup wrapped in an xal root that
		// declares the default UI namespace.
		ElementModel include = _designer.createElementModel("include", _designer.getXincludeNamespace(), _designer.getXIncludePrefix(), null, 0);
		String code = DesignerIDEHelper.refactorSelectedElements(include, false);
		assertEquals(include, root.getChildAt(0));
		assertEquals("<xal xmlns=\"http://openxal.org/ui\"><label id=\"title\" text=\"Hello\"/></xal>", code);
	}

	@Test
	public void badXmlStaysOnTheSourcePage()
	{
		// updateContents returns false for malformed XML and switches to the source page, index 1.
		assertFalse(_view.updateContents("<xal><oops></xal>"));
		assertEquals(1, _host.editor.getActivePage());
		// The timer closes the error dialog that is then active, so the shell disposed in close is
		// still the host shell.
		Display.getDefault().timerExec(300, () -> Display.getDefault().getActiveShell().close());
		Host.runUntil(() -> false, 600);
	}

	@Test
	public void changeIdThroughTheDialogAndUndoRedoActions()
	{
		ElementModel title = select("title");
		// The validator returns a message for an ID that another component uses and null for a
		// free ID, so null means the ID is accepted.
		assertEquals("The ID \"name\" is used by another component.", new InputIDValidator(title).isValid("name"));
		assertNull(new InputIDValidator(title).isValid("heading"));
		answer(shell -> editable(shell).setText("heading"));
		_view.editID();
		assertEquals("heading", title.getAttribute("id"));
		// The contributor's static actions run the same history that editID recorded into, so they
		// revert and then reapply the ID change.
		ObnonorXmlEditorContributor._undoAction.run();
		assertEquals("title", title.getAttribute("id"));
		assertTrue(ObnonorXmlEditorContributor._redoAction.isEnabled());
		ObnonorXmlEditorContributor._redoAction.run();
		assertEquals("heading", title.getAttribute("id"));
	}

	@Test
	public void previewShowsTheRetrievedPageUntilTheDesignerRenders()
	{
		// Pointing the view's address field at the file and refreshing shows the retrieved page as
		// a preview; the next designer change renders the model again and ends the preview.
		_view._textField.setText(_file.getPath());
		_view.refreshPage();
		assertTrue(_view.isPreviewing());
		_designer.changeComponentAttribute(select("title"), "text", "Back");
		assertFalse(_view.isPreviewing());
	}

	@Test
	public void mcoGoesUnderDeclarationsAndPropertiesAreReplaced()
	{
		// Creating the first MCO also creates its declarations container directly under the root
		// element.
		ElementModel declarations = _view.createJavaScriptMcoElement("Cart", "cart.js", "cart", false).getParentElement();
		assertEquals(_designer.getRootElement(), declarations.getParentElement());
		Hashtable<String, String> properties = new Hashtable<String, String>();
		properties.put("a", "1");
		ElementModel mco = _view.createMcoElement("Shop.js", "shop", properties);
		assertEquals(declarations, mco.getParentElement());
		// A later MCO goes into the same container at index 0, ahead of the one added first.
		assertEquals(mco, declarations.getChildAt(0));
		properties.clear();
		properties.put("b", "2");
		// Adding properties replaces the existing property children: after "a" and then "b", one
		// child remains and it holds "2".
		_view.addMcoProperties(properties, mco);
		assertEquals(1, mco.getChildren().size());
		assertEquals("2", mco.getChildAt(0).getFileElement().getTextContent());
	}

	@Test
	public void contributedFileDropHandlerIsCalled()
	{
		// Registers Drop for the file drop extension point, so fileDropContributions creates it
		// and passes the target to it.
		Host.contribute("<extension point='com.obnonor.designer.VisualEditorFileDrop'><drop class='"
			+ Drop.class.getName() + "'/></extension>");
		ElementModel target = select("root");
		_view.fileDropContributions(target, null);
		assertEquals(target, _dropped);
	}

	@Test
	public void groupBorderWidthIsReadFromGroupWidth()
	{
		// The value set in the common plugin's "group_width" preference is what
		// getGroupBorderWidth returns.
		ObnonorCommonPlugin.getDefault().getPreferenceStore().setValue("group_width", 7);
		assertEquals(7, _view.getGroupBorderWidth());
	}
}
