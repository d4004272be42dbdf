// Plain stand-in for the Eclipse workbench host: it starts the plug-ins and the extension registry, and
// shows the editor beside its Properties page with the sites, action bars and menus a workbench gives them.
package host;

import com.obnonor.common.ObnonorCommonPlugin;
import com.obnonor.common.utils.XPathUtil;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.editors.ObnonorXmlEditorContributor;
import com.obnonor.designer.properties.NxTabbedPropertySheetPage;
import com.obnonor.visualeditor.ui.Designer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.INestableKeyBindingService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.views.properties.IPropertySheetPage;

public class Host
{
	private static final Object TOKEN = new Object();
	private static IExtensionRegistry _registry;
	private static Shell _shell;

	public Shell shell;
	public ObnonorXmlEditor editor;
	public NxTabbedPropertySheetPage page;
	public ObnonorXmlEditorContributor contributor;

	private static void start() throws Exception
	{
		IPreferenceStore common = new PreferenceStore(), designer = new PreferenceStore();
		new ObnonorCommonPlugin()
		{
			public IPreferenceStore getPreferenceStore()
			{
				return common;
			}
		};
		new ObnonorDesignerPlugin()
		{
			public IPreferenceStore getPreferenceStore()
			{
				return designer;
			}

			public IWorkbench getWorkbench()
			{
				// Only getActiveWorkbenchWindow is answered; every other workbench call gives
				// null, false or 0, where an Eclipse workbench returns its real services and
				// state.
				return Resources.proxy(IWorkbench.class, (self, method, args) -> method.equals("getActiveWorkbenchWindow") ? window() : null);
			}
		};
		// The registry holds only the designer's plugin.xml from the class path and text passed to
		// contribute, not the extensions of every installed bundle as an Eclipse runtime does.
		_registry = RegistryFactory.createRegistry(null, TOKEN, TOKEN);
		RegistryFactory.setDefaultRegistryProvider(() -> _registry);
		try (InputStream xml = Host.class.getResourceAsStream("/plugin.xml"))
		{
			add(xml, "com.obnonor.designer");
		}
	}

	private static void add(InputStream xml, String contributor)
	{
		_registry.addContribution(xml, ContributorFactorySimple.createContributor(contributor), false, contributor, null, TOKEN);
	}

	// Adds extensions, given as the inside of a plugin.xml, to the registry.
	public static void contribute(String pluginXmlText)
	{
		add(new ByteArrayInputStream(("<plugin>" + pluginXmlText + "</plugin>").getBytes(StandardCharsets.UTF_8)), "host");
	}

	private static IWorkbenchWindow window()
	{
		// The window answers only getShell; its pages, services and every other call give null,
		// unlike an Eclipse workbench window.
		return Resources.proxy(IWorkbenchWindow.class, (self, method, args) -> method.equals("getShell") ? _shell : null);
	}

	private static IActionBars bars(MenuManager menu)
	{
		ToolBarManager tools = new ToolBarManager(SWT.FLAT);
		StatusLineManager status = new StatusLineManager();
		Map<Object, Object> handlers = new HashMap<Object, Object>();
		return Resources.proxy(IActionBars.class, (self, method, args) ->
		{
			switch (method)
			{
			case "getMenuManager": return menu;
			case "getToolBarManager": return tools;
			case "getStatusLineManager": return status;
			case "setGlobalActionHandler": return handlers.put(args[0], args[1]);
			case "getGlobalActionHandler": return handlers.get(args[0]);
			// Only the tool bar is refreshed; the menu and status line are not, whereas Eclipse
			// action bars update all three.
			case "updateActionBars": tools.update(true);
			}
			return null;
		});
	}

	// A tool bar, the part's composite and a status line.
	private static Composite side(Composite parent, IActionBars bars)
	{
		Composite side = new Composite(parent, SWT.NONE);
		side.setLayout(new GridLayout());
		((ToolBarManager) bars.getToolBarManager()).createControl(side);
		Composite part = new Composite(side, SWT.NONE);
		part.setLayout(new FillLayout());
		part.setLayoutData(new GridData(GridData.FILL_BOTH));
		((StatusLineManager) bars.getStatusLineManager()).createControl(side).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return part;
	}

	private <T> T site(Class<T> type, IActionBars bars)
	{
		ISelectionProvider[] provider = new ISelectionProvider[1];
		return Resources.proxy(type, (self, method, args) ->
		{
			switch (method)
			{
			case "getShell": return shell;
			case "getPart": return editor;
			case "getActionBars": return bars;
			case "getActionBarContributor": return contributor;
			case "getSelectionProvider": return provider[0];
			case "setSelectionProvider": return provider[0] = (ISelectionProvider) args[0];
			// Services, the key binding service and the page are null objects whose calls give
			// null, false or 0, so requests made of them take no effect, unlike the working ones a
			// workbench site hands back.
			case "getService": return Resources.nothing((Class<?>) args[0]);
			case "getKeyBindingService": return Resources.nothing(INestableKeyBindingService.class);
			case "getPage": return Resources.nothing(IWorkbenchPage.class);
			case "getWorkbenchWindow": return window();
			}
			return null;
		});
	}

	public static Host open(File xalFile) throws Exception
	{
		if (_registry == null)
		{
			start();
		}
		File project = xalFile.getAbsoluteFile().getParentFile();
		for (File folder = project; folder != null; folder = folder.getParentFile())
		{
			if (new File(folder, ".project").exists())
			{
				project = folder;
				break;
			}
		}
		Host host = new Host();
		host.shell = _shell = new Shell(Display.getDefault());
		host.shell.setLayout(new FillLayout());
		SashForm sash = new SashForm(host.shell, SWT.HORIZONTAL);
		MenuManager menu = new MenuManager();
		IActionBars editorBars = bars(menu), pageBars = bars(new MenuManager("&Properties"));
		Composite editorPart = side(sash, editorBars);
		PageBook book = new PageBook(side(sash, pageBars), SWT.NONE);
		sash.setWeights(3, 2);

		host.editor = new ObnonorXmlEditor();
		host.contributor = new ObnonorXmlEditorContributor();
		IEditorSite site = host.site(IEditorSite.class, editorBars);
		host.editor.init(site, new FileEditorInput(Resources.file(Resources.project(project), project.toPath().relativize(xalFile.getAbsoluteFile().toPath()).toString())));
		host.editor.createPartControl(editorPart);
		// The contributor gets a null-object page, so anything it asks of the page does nothing.
		host.contributor.init(editorBars, Resources.nothing(IWorkbenchPage.class));
		host.contributor.setActiveEditor(host.editor);

		host.page = (NxTabbedPropertySheetPage) host.editor.getAdapter(IPropertySheetPage.class);
		host.page.init(host.site(IPageSite.class, pageBars));
		host.page.createControl(book);
		book.showPage(host.page.getControl());
		host.page.setActionBars(pageBars);
		site.getSelectionProvider().addSelectionChangedListener(event -> host.page.selectionChanged(host.editor, event.getSelection()));
		host.page.selectionChanged(host.editor, site.getSelectionProvider().getSelection());
		editorBars.updateActionBars();
		pageBars.updateActionBars();

		MenuManager file = new MenuManager("&File"), edit = new MenuManager("&Edit");
		file.add(new Action("&Save")
		{
			public void run()
			{
				host.editor.doSave(null);
			}
		});
		edit.add(ObnonorXmlEditorContributor._undoAction);
		edit.add(ObnonorXmlEditorContributor._redoAction);
		menu.add(file);
		menu.add(edit);
		menu.add(pageBars.getMenuManager());
		host.shell.setMenuBar(menu.createMenuBar(host.shell));
		host.shell.setText(host.editor.getPartName());
		host.shell.setSize(1100, 700);
		host.shell.open();
		return host;
	}

	// Selects the component with that id, as a click in the client would.
	public void select(String id)
	{
		Designer designer = editor.getObnonorVisualEditor().getDesigner();
		org.w3c.dom.Element element = (org.w3c.dom.Element) XPathUtil.evaluate("//*[@id = '" + id + "']", designer.getRootElement().getFileElement()).item(0);
		editor.setSelection(new StructuredSelection(designer.getElementModelByFileElement(element)));
	}

	public static void runUntil(BooleanSupplier done, long millis)
	{
		Display display = Display.getDefault();
		long start = System.currentTimeMillis();
		Runnable wake = () -> {};
		while (!done.getAsBoolean() && System.currentTimeMillis() - start < millis)
		{
			if (!display.readAndDispatch())
			{
				display.timerExec(50, wake);
				display.sleep();
			}
		}
	}

	// A copy of the sample project in a new temporary folder; answers its main.xal.
	public static File copySample() throws Exception
	{
		Path from = Path.of("stubs/sample"), to = Files.createTempDirectory("host").resolve("sample");
		try (Stream<Path> paths = Files.walk(from))
		{
			for (Path path : (Iterable<Path>) paths::iterator)
			{
				Files.copy(path, to.resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return to.resolve("WebContent/main.xal").toFile();
	}
}
