/*
 * Before each test the base class copies the sample, opens it through Host and keeps the view and
 * the designer in fields. After each test it drains pending UI events and disposes the host shell.
 * The dialog helpers depend on timing: answer's timer fires only while a modal dialog's loop or
 * Host.runUntil is pumping events.
 */
package host;

import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;

/**
 * Opens a copy of the sample project's main page in the editor for each test, and answers dialogs.
 */
public abstract class OpenSample
{
	protected File _file;
	protected Host _host;
	protected ObnonorVisualEditor _view;
	protected Designer _designer;

	@Before
	public void open() throws Exception
	{
		_file = Host.copySample();
		_host = Host.open(_file);
		_view = _host.editor.getObnonorVisualEditor();
		_designer = _view.getDesigner();
	}

	@After
	public void close()
	{
		// Dispatches until no event is queued, so work left pending by the test runs before the
		// shell is disposed.
		while (Display.getDefault().readAndDispatch())
		{
		}
		_host.shell.dispose();
	}

	protected ElementModel select(String id)
	{
		_host.select(id);
		return _view.getSelectedElement();
	}

	//Fills the next dialog, then presses its default button
	protected static void answer(Consumer<Shell> fill)
	{
		// The delay lets the caller open its dialog first, so the callback runs inside that
		// dialog's loop, where the active shell is the dialog; the default button is always
		// pressed after fill, even when fill has pressed it already.
		Display.getDefault().timerExec(500, () ->
		{
			Shell shell = Display.getDefault().getActiveShell();
			fill.accept(shell);
			press(shell.getDefaultButton());
		});
	}

	protected static void press(Button button)
	{
		button.notifyListeners(SWT.Selection, new Event());
	}

	protected static <T> List<T> find(Composite composite, Class<T> type)
	{
		// The search is depth-first with each control checked before its children, so index 0 is
		// the first match in that order.
		List<T> found = new ArrayList<T>();
		for (Control control : composite.getChildren())
		{
			if (type.isInstance(control))
				found.add(type.cast(control));
			if (control instanceof Composite)
				found.addAll(find((Composite)control, type));
		}
		return found;
	}

	protected static Text editable(Shell shell)
	{
		// Returns the first editable Text and skips read-only ones; get throws if the dialog has
		// none.
		return find(shell, Text.class).stream().filter(Text::getEditable).findFirst().get();
	}
}
