package com.obnonor.designer.views;

import com.obnonor.client.ClientSession;
import com.obnonor.client.netservice.NetServiceException;
import com.obnonor.client.netservice.RequestService;
import com.obnonor.client.visualeditor.VisualEditor;
import com.obnonor.common.ObnonorCommonPlugin;
import com.obnonor.common.constants.Constants;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.pluginprojectinfo.PluginInfo;
import com.obnonor.common.properties.PropertyObject;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.LayoutUtil;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.utils.XPathUtil;
import com.obnonor.common.wtp.xml.WebToolsProjectInfoParser;
import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.dialogs.BorderElementDialog;
import com.obnonor.designer.dialogs.EditComponentSourceDialog;
import com.obnonor.designer.dialogs.TabOrderDialog;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.editors.ObnonorXmlEditorContributor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.views.visualeditor.IFileDropHandler;
import com.obnonor.designer.views.visualeditor.ISelectionDropHandler;
import com.obnonor.designer.wizards.ComponentTextWizard;
import com.obnonor.designer.wizards.FormWizard;
import com.obnonor.designer.wizards.Xul2JavaWizard;
import com.obnonor.designer.wizards.event.EventHandlerWizard;
import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.ManageEventsDialog;
import com.obnonor.designer.wizards.event.mco.AddMcoEventWizard;
import com.obnonor.designer.wizards.project.NewXulFileWizard;
import com.obnonor.visualeditor.actions.MenuEnablementHandler;
import com.obnonor.visualeditor.adapters.ErrorMessageHandler;
import com.obnonor.visualeditor.adapters.ModelListener;
import com.obnonor.visualeditor.adapters.SelectionDecorator;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.element.ScreenDuplicator;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.visualeditor.ui.Workspace;

import java.awt.Dimension;
import java.awt.TextField;
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *	Obnonor Visual Editor.
 */
public class ObnonorVisualEditor extends ViewPart implements ModelListener, ErrorMessageHandler, SelectionDecorator
{
	private String								_contextName              = "";
	private IFile									_file                     		= null;
	public ObnonorXmlEditor			_obnonorXmlEditor         = null;
	public int										_connectionState          = 0;
	public TextField							_textField                = null;
	private ObnonorClientComposite _obnonorComposite 	      = null;
	private ClientSession					_clientSession            = null;
	private Workspace							_workspace                = null;

	private Composite parentComposite;

	public void setFile(IFile file)
	{
		_file = file;
	}

	public IFile getFile()
	{
		return _file;
	}

	public void dispose()
	{
		_file = null;
		_obnonorXmlEditor = null;
		_connectionState = 0;
		_textField = null;
		_obnonorComposite.dispose();
		_obnonorComposite = null;
	}

	/**
	 * Stops this view from receiving model events; does nothing when no designer exists yet.
	 */
	public void destroy()
	{
		if (getDesigner() != null)
		{
			getDesigner().removeModelListener(this);
		}
	}

	/**
	 * The parent's background is set to white before the editor content is built.
	 */
	public void createPartControl(Composite c_parent)
	{
		c_parent.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		parentComposite = c_parent ;
		loadObnonorClientComposite();
	}
	
	/**
	 * May be called again to rebuild the view. Any previous composite is disposed first so only
	 * one is ever shown. parentComposite must be a ScrolledComposite, and _obnonorXmlEditor must
	 * be set before this runs because it is used without a check.
	 */
	public void loadObnonorClientComposite()
	{
		if (_obnonorComposite != null)
		{
			_obnonorComposite.dispose();
		}

		_obnonorComposite = new ObnonorClientComposite(this, parentComposite, SWT.CENTER);
		( (ScrolledComposite)parentComposite).setContent(_obnonorComposite);
		
		Vector 	tagMappingFiles 	= null;
		Vector 	stylesheetFiles	  = null;
		String 	defaultStylesheet = null;
		
		IResource[] resources = null;
		
		//Client mode, chosen from the project's UI syntax type
		int mode = 3;
		
		IProject project = null;
		ObnonorProject obnonorProject = null;

		if (_file != null)
		{
			project = _file.getProject();
			
			_contextName = new WebToolsProjectInfoParser(project).getContextName();
			
			// With no context name from the web tools settings, "/" plus the project name is used,
			// e.g. "/Shop".
			if (_contextName == null)
			{
				_contextName = "/" + project.getName();
			}
		
			UISyntaxType uiSyntaxType = ObnonorProjectSettings.getProjectUiSyntaxType(_file.getProject());
			
			if (uiSyntaxType == UISyntaxType.NXML)
			{
				mode = 2;
			}
			else if (uiSyntaxType == UISyntaxType.XAL || uiSyntaxType == UISyntaxType.XAL_HTML || uiSyntaxType == UISyntaxType.XAL_JAVA)
			{
				mode = 1;
			}
			
			//only load if this is a java project, 
			//otherwise it is a HTML project that does not make sense to be using the Obnonor Visual Editor...
			if (ObnonorProject.isJavaPlatformProject(project))
			{
				obnonorProject = ObnonorProject.create(project);
			
				if (obnonorProject != null)
				{
					tagMappingFiles 	= ClientConfigurationParser.getTagMappingFiles(obnonorProject.getClientXmlDocument());
					stylesheetFiles 	= ClientConfigurationParser.getStylesheetFiles(obnonorProject.getClientXmlDocument());
					defaultStylesheet	= ClientConfigurationParser.getDefaultStylesheetFiles(obnonorProject.getClientXmlDocument());
					
					PluginInfo pluginInfo = PluginInfo.getInstance(project);
					resources = pluginInfo.getPluginJarResources();
				}
			}
		}
		
		_obnonorComposite.create(_contextName, "", tagMappingFiles, stylesheetFiles, resources, defaultStylesheet, null, mode);
		_clientSession = _obnonorComposite.getClientSession();

		// The workspace has to exist before any getDesigner() call below; until it does,
		// getDesigner() returns null.
		_workspace = new Workspace(_obnonorXmlEditor.getProject(), _obnonorComposite.getClientSession());
		_workspace.create(_obnonorXmlEditor);
		 
		//Register the Listener on the model
		getDesigner().addModelListener(this);

		//Register the Error Handler
		getDesigner().setErrorMessageHandler(this);

		//Register the Selection Decorator
		getDesigner().setSelectionDecorator(this);

		//Merge schemas for Tag Extensibility
		loadAndMergeSchema(tagMappingFiles, obnonorProject);
		
		//Load the max number of undo's from the preference store
		int maxUndos = ObnonorCommonPlugin.getDefault().getPreferenceStore().getInt("visual_editor_undos");

		// A stored value of 0 means the preference was never set, so 20 undo steps are allowed.
		if(maxUndos == 0)
			maxUndos = 20;

		getDesigner().getUndoRedoAction().setMaxUndoCount(maxUndos);
		
		//Load Stylesheets
		if (project != null)
		{
			loadStylesheets(project, stylesheetFiles);
		}
		
		parentComposite.getShell().layout(true, true);
	}
	
	//Load Stylesheets
	private void loadStylesheets(IProject project, Vector<String> stylesheetFiles)
	{
		ObnonorProjectSettings projectSettings;
		String webApplicationPath;
		String stylesheetURL;

		if (stylesheetFiles == null || stylesheetFiles.isEmpty())
		{
			return;
		}
		
		projectSettings = ObnonorProjectSettings.getInstance(project);
		
		if (projectSettings == null)
		{
			return;
		}
		
		webApplicationPath = projectSettings.getWebApplicationFolder();
		
		if (webApplicationPath != null)
		{
			for (int index = 0; index < stylesheetFiles.size(); index++)
			{
				stylesheetURL = webApplicationPath + stylesheetFiles.get(index);
				
				//Load the stylesheet into the Visual Editor
				_obnonorComposite.addStylesheet(getFile().getProject(), stylesheetURL);
			}
		}
	}
	
	//Merges the schema referenced by the schemaLocation attribute of each tag mapping file
	private void loadAndMergeSchema(Vector<String> tagMappingFiles, ObnonorProject project)
	{
		if (tagMappingFiles == null || project == null)
		{
			return;
		}
		
		for (int index = 0; index < tagMappingFiles.size(); index++)
		{
			String file = tagMappingFiles.elementAt(index);
			if (file != null && file.trim().length() != 0 && !file.startsWith("classpath://"))
			{
				file = FileUtil.convertToProjectRelativeString(project, file);
				Document doc = XmlParser.read(_file.getProject().getFile(file).getRawLocation().toOSString());
				
				if (doc != null)
				{
					Element rootElem = doc.getDocumentElement();
					if (rootElem != null)
					{
						String schemaLocation = rootElem.getAttribute("schemaLocation");
						if (schemaLocation != null && schemaLocation.length() != 0)
						{
							getDesigner().getUiSchemaParser().mergeSchema(project, schemaLocation);
						}
					}
				}
			}
		}
	}
  
	/////////////////////////////////////////////////////////////////////////////
	//                            Static Methods                          //
	/////////////////////////////////////////////////////////////////////////////
	public static ObnonorXmlEditor getActiveEditor()
	{
		IEditorPart editorPart = IDEHelper.getActiveEditor();
		return editorPart instanceof ObnonorXmlEditor
		     ? (ObnonorXmlEditor)editorPart : null;
	}
  
	/////////////////////////////////////////////////////////////////////////////
	//                            Helper Methods                           //
	/////////////////////////////////////////////////////////////////////////////
	public static MenuEnablementHandler getMenuEnablementHandler()
	{
		return DesignerIDEHelper.getActiveDesigner().getMenuEnablementHandler();
	}

	///////////////////////////////////////////////////////////////////////////
	//                          Designer Methods                             //
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Attempts to load the contents.  This is called from internal designer
	 * events, such as an open, a refresh, or a text change, so always call
	 * as a direct call or within an asyncExec().
	 */
	public boolean updateContents(String documentText)
	{
		return updateContents(documentText, true);
	}
	public boolean updateContents(String documentText, boolean showErrors)
	{
		// On a failed load the editor switches to page 1 when showErrors is set, and nothing below
		// runs.
		if(!getDesigner().load(documentText))
		{
			if(showErrors)
				_obnonorXmlEditor.setActivePage(1);
			return false;
		}

		//Clear the current selection
		VisualEditor visualEditor = getDesigner().getClientSession().getDisplayService().getVisualEditor();
		if (visualEditor != null)
		{
			visualEditor.clearSelection();
		}

		//Set min height/width on the root component
		Dimension rootComponentSize = getVisualRootSize();
		// -1 means the root gave no usable size, so the preferred maximum is used instead.
		if(rootComponentSize.width == -1)
			rootComponentSize.width = ObnonorPreferences.getPreferenceStore().getInt("visual_editor_max_width");
		if(rootComponentSize.height == -1)
			rootComponentSize.height = ObnonorPreferences.getPreferenceStore().getInt("visual_editor_max_height");

		_obnonorXmlEditor.setMinDesignerSize(rootComponentSize.width, rootComponentSize.height);

		//Reset the dirty flag of the freshly loaded contents
		_obnonorXmlEditor.updateIsDirty(false);

		return true;
	}

	/**
	 * Attempts to load the contents.  This is called from internal designer
	 * events, such as an open, a refresh, or a text change, so always call
	 * as a direct call or within an asyncExec().
	 */
	public boolean updateContents(Document document, boolean showErrors)
	{
		if(!getDesigner().load(document))
		{
			if(showErrors)
				_obnonorXmlEditor.setActivePage(1);
			return false;
		}

		//Clear the current selection
		VisualEditor visualEditor = getDesigner().getClientSession().getDisplayService().getVisualEditor();
		if (visualEditor != null)
		{
			visualEditor.clearSelection();
		}

		//Set min height/width on the root component
		Dimension rootComponentSize = getVisualRootSize();
		if(rootComponentSize.width == -1)
			rootComponentSize.width = ObnonorPreferences.getPreferenceStore().getInt("visual_editor_max_width");
		if(rootComponentSize.height == -1)
			rootComponentSize.height = ObnonorPreferences.getPreferenceStore().getInt("visual_editor_max_height");

		_obnonorXmlEditor.setMinDesignerSize(rootComponentSize.width, rootComponentSize.height);

		//Reset the dirty flag of the freshly loaded contents
		_obnonorXmlEditor.updateIsDirty(false);

		return true;
	}

	/**
	 * Reads width and height from the first child of the visual root, or from the root when it has
	 * no children. A trailing "px" is dropped, so "300px" gives 300. A missing, empty or
	 * non-integer value such as "50%" or " 300" leaves -1.
	 */
	protected Dimension getVisualRootSize()
	{
		int width = -1;
		int height = -1;
		ElementModel root = getDesigner().getVisualElementModel();

		if(root != null)
		{
			//Get the actual component
			if(root.getChildren().size() >= 1)
				root = root.getChildAt(0);

			String widthStr = root.getAttribute("width");

			if(widthStr != null && widthStr.length() > 0)
			{
				//Cut off px
				if(widthStr.endsWith("px"))
					widthStr = widthStr.substring(0, widthStr.length() - 2);

				try {
					width = Integer.valueOf(widthStr);
				} catch (NumberFormatException e) { }
			}
			String heightStr = root.getAttribute("height");

			if(heightStr != null && heightStr.length() > 0)
			{
				//Cut off px
				if(heightStr.endsWith("px"))
					heightStr = heightStr.substring(0, heightStr.length() - 2);

				try {
					height = Integer.valueOf(heightStr);
				} catch (NumberFormatException e) { }
			}
		}

		return new Dimension(width, height);
	}

	public void refreshPage()
	{
		//Clear the current model.
		com.obnonor.xml.Element documentElement = _clientSession.getDocumentRegistry().getUiDocument().getRootElement();

		if(documentElement != null)
		{
			synchronized(getDesigner().getUiDocument().getDomSynchronizationObject())
			{
				ElementModel.removeAllChildren(documentElement);
			}
		}

		//Refresh the page.
		RequestService requestService = _clientSession.getRequestService();
		String page = _textField.getText();

		try
		{
			requestService.retrieveAndProcess(page);
		}
		catch(NetServiceException  e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless exactly one element is selected and that element can have event
	 * handlers.
	 */
	public void manageEvents()
	{
		Vector<ElementModel> selectedElements = getDesigner().getSelectedElement();

		ElementModel element;

		Shell shell = Display.getDefault().getActiveShell();

		if(selectedElements != null &&
				selectedElements.size() == 1)
		{
			element = selectedElements.get(0);

			if(EventHelper.canHaveEventHandler(element))
			{
				ManageEventsDialog dialog = new ManageEventsDialog(shell,element);
				dialog.open();
			}
		}
	}

	public void eventWizard()
	{
		eventWizard(getSelectedElement(), null, "");
	}

	public void eventWizard(ElementModel element, String event, String handler )
	{
		EventModel model = new EventModel(element);
		model.setHandlerText(handler);
		model.setEvent(event);
		EventHandlerWizard wizard = new EventHandlerWizard(model);
		Shell shell  =  Display.getDefault().getActiveShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.setPageSize(550, 350);
		dialog.open();
	}

	public void tabOrder()
	{
		tabOrder(getSelectedElement());
	}

	public void tabOrder(ElementModel element)
	{
		Shell shell  =  Display.getDefault().getActiveShell();
		TabOrderDialog dialog = new TabOrderDialog(shell, element, getDesigner());
		dialog.open();

	}

	public void formWizard() {

		FormWizard wizard = new FormWizard(this);
		Shell shell = Display.getDefault().getActiveShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.setPageSize(400, 300);
		dialog.setHelpAvailable(false);
		dialog.open();
	}

	/**
	 * Edits the specified text component.  Returns the new text if the dialog
	 * was Ok'ed and null if it wasn't.
	 */
	public Object editText()
	{
		ElementModel element = getSelectedElement();

		if(element == null)
			return null;

		String elementName = element.getLocalName();

		SchemaParser parser = SchemaManager.getSchemaRepository(getDesigner().getProject()).getSchemaParser(element.getNamespaceUri());

		//Determine if this is a single line component (text property)
		//or a multiple line component (text child element)

		//Does the property exist?
		boolean isText = parser.containsAttribute(elementName, "text");
		boolean isTitle = parser.containsAttribute(elementName, "title");

		//If the textType is element (multiple line components), does the
		//selected element contain the text child element?  Although that is
		//invalid XUL, we want to be able to help a user who accidentally
		//deletes the text element.

		XSDComplexTypeDefinition xsdComplexType = parser.getComplexType(elementName);

		// A mixed-content complex type, or an Ajax-specific element or plugin, can take its text
		// as child content, so it gets the multi-line wizard with no starting text.
		boolean elementInValidXUL = xsdComplexType != null && xsdComplexType.isMixed();
		elementInValidXUL = elementInValidXUL ||ScreenDuplicator.isAjaxSpecificElement(element)
											  || ScreenDuplicator.isAjaxPlugin(parser, element);
		//Determine if this is a big block of text, which may warrent a multi-line text box
		boolean bigTextAmount = element.getAttribute("text").length() > 80;

		if(! isText && ! isTitle || bigTextAmount)
		{
			if(elementInValidXUL)
			{
				editMultiLineText(element, null);
				_obnonorXmlEditor.getPropertyPage().labelProviderChanged(null) ;
			}
			else if(bigTextAmount)
			{
				//Big text elements are multi line as opposed to "text" attribute being
				//just a text box. Applying Big text on "text" attributes.
				editMultiLineText(element, element.getAttribute("text"));

				//Refresh the component.
				_obnonorXmlEditor.getPropertyPage().labelProviderChanged(null) ;
			}
			else
			{
				SafeMessageDialog.informationMessage("Obnonor Studio - Text Not Valid",
				"The component \"" + elementName + "\" does not have a text attribute");
			}

			return null;
		}

		Object result = editSingleLineText(element, isText, isTitle);

		//Refresh the component.
		_obnonorXmlEditor.getPropertyPage().labelProviderChanged(null) ;

		return result;
	}


	/**
	 * Edits the specified name component.  Returns the new name if the dialog
	 * was Ok'ed and null if it wasn't.
	 */
	public Object editName()
	{
		ElementModel element = getSelectedElement();

		if(element == null)
			return null;

		String elementName = element.getFileElement().getLocalName();

		SchemaParser parser = SchemaManager.getSchemaRepository(getDesigner().getProject()).getSchemaParser(element.getNamespaceUri());

		//Does the property exist?
		boolean isName = parser.containsAttribute(elementName, "name");
		if(isName)
		{
			Object result = editSingleLineName(element, isName);
			//Refresh the component.
			_obnonorXmlEditor.getPropertyPage().labelProviderChanged(null) ;

			return result;
		}

		SafeMessageDialog.informationMessage("Obnonor Studio - Text Not Valid",
							  "The component \"" + elementName + "\" does not have a name attribute");
		return null;
	}

	private Object editSingleLineText(ElementModel element, boolean isText, boolean isTitle)
	{
		InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(),
		"Obnonor Studio - Change Component " + (isText ? "text" : "title"),
		"Enter the new text for the selected component.",
		element.getAttribute(isText ? "text" : "title"), null);

		// Any result other than OK leaves the element untouched and returns null.
		if(dialog.open() == Window.OK)
		{
			String text = dialog.getValue();

			//replace the attribute.
			element.setAttributeFire(isText ? "text" : "title", text);

			//Update the undo/redo actions.
			updateUndoRedoActions();

			return text;
		}

		return null;
	}

	private Object editSingleLineName(ElementModel element,boolean isName)
	{
		InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(),
			"Obnonor Studio - Change Component name",
			"Enter the new name for the selected component.",
			element.getAttribute("name"), null);

		if(dialog.open() == Window.OK)
		{
			String name = dialog.getValue();

			//replace the attribute.
			element.setAttributeFire("name", name);

			//Update the undo/redo actions.
			updateUndoRedoActions();
			return name;
		}
		return null;
	}


	private void editMultiLineText(ElementModel element, String text)
	{
		ComponentTextWizard compTxtWizard = null;

		if(text != null)
			compTxtWizard = new ComponentTextWizard(element, text);
		else
			compTxtWizard = new ComponentTextWizard(element);

		Shell shell = Display.getDefault().getActiveShell();
		compTxtWizard.init(null, new StructuredSelection());

		WizardDialog dlg = new WizardDialog(shell, compTxtWizard);
		if(dlg.open() == Window.OK)
		{
			//Refresh the component.
			getDesigner().fireRefreshComponent(element);
		}
	}

	public void editID()
	{
		ElementModel element = getSelectedElement();

		if(element == null)
			return;

		//Get the current id
		InputIDValidator validator = new InputIDValidator(element);
		String id = element.getAttribute("id");

		InputDialog dialog = new InputDialog(ObnonorDesignerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
		"Obnonor Studio - Change Component ID",
		"Enter the new ID for the selected component.",
		id, validator);

		if(dialog.open() == Window.OK)
		{
			String newID = dialog.getValue();

			//replace the attribute.
			element.getDesigner().changeComponentAttribute(element, "id", newID);

			//Refresh the component.
			_obnonorXmlEditor.getPropertyPage().labelProviderChanged(null) ;
			updateUndoRedoActions();
		}
	}

	public void editSource()
	{
		ElementModel elementModel = getSelectedElement();

		if(elementModel == null)
			return;

		Designer designer = elementModel.getDesigner();

		EditComponentSourceDialog dialog = new EditComponentSourceDialog(Display.getCurrent().getActiveShell(), elementModel);
		if(dialog.open() == Window.OK)
		{
			//Get the parent of the component
			ElementModel parent = elementModel.getParentElement();

			//Get the position of component
			int position = parent.getChildren().indexOf(elementModel);

			//Remove the component
			parent.removeChild(elementModel);

			//Trigger the element removed event
			designer.fireElementRemoved(elementModel, parent);

			//Get the edit model
			ElementModel editModel = dialog.getEditModel();

			//Add the component(s) back into the parent
			for(int i = editModel.getChildren().size(); i > 0; i--)
			{
				ElementModel child = editModel.getChildren().get(i - 1);

				//Insert the child at the old position
				parent.insertChildAt(child, position, true);

				//Trigger the element added event
				designer.fireElementAdded(child, parent);
			}

			updateUndoRedoActions();
		}
	}

	/**
	 * Returns the first selected element, or null when nothing is selected.
	 */
	public ElementModel getSelectedElement()
	{
		//Get the selected component
		Vector<ElementModel> selected = getDesigner().getSelectedElement();

		if(selected.size() == 0)
			return null;

		return selected.get(0);
	}

	public void refactorToXInclude()
	{
		//1) Make sure that the selection is of the same parent
		if(DesignerIDEHelper.isValidRefactorSelection(getDesigner().getSelectedElement()))
		{

			//2) Prompt for a new save location
			NewXulFileWizard wizard =  new NewXulFileWizard(new StructuredSelection(getFile().getProject()));

			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(getFile().getProject()));


			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.setTitle("Obnonor Studio - XInclude File");
			wizard.setWindowTitle("Select the XInclude file name.");
			wizard.setDialogDescription("Select the directory for the file and enter the name below.");

			if(dialog.open() == Window.OK)
			{
				//Get the newly create file and editor part
				IFile file = wizard.getNewFile();
				IEditorPart editor = wizard.getEditorPart();

				//3) Create a record with a include for that location

				ElementModel include = getDesigner().createElementModel("include", getDesigner().getXincludeNamespace(),
				getDesigner().getXIncludePrefix(), null, 0);

				// The include points at the new file by its application-relative path.
				include.setAttribute("href", FileUtil.convertFileToAppRelativeString(file));

				//4) Get the refactored results and refactoring them into that record

				int steps = getDesigner().getSelectedElement().size() + 1;
				String code = DesignerIDEHelper.refactorSelectedElements(include, false);

				try
				{
					//Write the result to the file
					file.setContents(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(code)), true, true, new NullProgressMonitor());
				}
				catch(CoreException e)
				{
					e.printStackTrace();

					//Put the selection back: one undo for each removed element and one for the include
					for(int i = 0; i < steps; i++)
						getDesigner().getUndoRedoAction().undoAction();
					SafeMessageDialog.errorMessage("Obnonor Studio - Refactor Error", "Can not write " + file.getName() + ". Cause: " + e.getMessage());
				}

				//5) Switch the new file to the design view
				if(editor instanceof ObnonorXmlEditor)
				{
					ObnonorXmlEditor xulEditor = (ObnonorXmlEditor) editor;

					xulEditor.setActivePage(0);
				}
			}
		}
		else
			SafeMessageDialog.errorMessage("Obnonor Studio - Refactor Error",
					"Can not refactor selected elements. Cause: " +
					" All selected elements need to have the same parent.");
	}

	public void refactorToJava()
	{
		// Only a single selected element can be converted.
		boolean valid = getDesigner().getSelectedElement().size() == 1;

		//Make sure that a single element is selected
		if(valid)
		{
			String xulCode = getDesigner().getFirstSelectedElement().toString();
			Xul2JavaWizard wizard = new Xul2JavaWizard();

			wizard.init(PlatformUI.getWorkbench(), null);

			Shell shell = Display.getCurrent().getActiveShell();
			WizardDialog dialog = new WizardDialog(shell,wizard);

			wizard.setXulCode(xulCode);
			dialog.open();
		}
		else
			SafeMessageDialog.errorMessage("Obnonor Studio - Refactor Error",
					"Can not refactor selected elements. Cause: " +
					" Only single selected Structural UI Components can be converted to Java");

	}

	/**
	 * The mco goes at index 0 of the first <declarations> element found anywhere in the document,
	 * or of the root when there is none. It is announced only after its properties are added, so
	 * listeners see the finished element.
	 */
	public ElementModel createMcoElement(String src, String id, Hashtable<String, String> properties)
	{
		ElementModel root = getDesigner().getRootElement();
		ElementModel parent = null;

		org.w3c.dom.NodeList nodes = XPathUtil.evaluate(
		 "//declarations", root.getFileElement());

		String namespace = getDesigner().getMcoNamespace();
		String prefix = getDesigner().getMcoPrefix();

		if (nodes != null && nodes.getLength() != 0)
		{
			org.w3c.dom.Element elem = (org.w3c.dom.Element)nodes.item(0);
			parent = getDesigner().getElementModelByFileElement(elem);
		}
		else
		{
			parent = root; // add MCO to top level if declarations tag is not present
		}

		// Create the element
		ElementModel elementModel = getDesigner().createElementModel("mco", namespace, prefix, parent, 0);
		elementModel.setAttribute("src", src);
		elementModel.setAttribute("id", id);

		addMcoProperties(properties, elementModel);
		getDesigner().fireElementAdded(elementModel, parent);

		return elementModel;
	}

	public ElementModel createMcoElement(String src, String id, Hashtable<String, String> properties, String extraAttributeName, String extraAttributeValue)
	{
		ElementModel root = getDesigner().getRootElement();
		ElementModel parent = null;

		org.w3c.dom.NodeList nodes = XPathUtil.evaluate(
		 "//declarations", root.getFileElement());

		String namespace = getDesigner().getMcoNamespace();
		String prefix = getDesigner().getMcoPrefix();

		if (nodes != null && nodes.getLength() != 0)
		{
			org.w3c.dom.Element elem = (org.w3c.dom.Element)nodes.item(0);
			parent = getDesigner().getElementModelByFileElement(elem);
		}
		else
		{
			parent = root; // add MCO to top level if declarations tag is not present
		}

		// Create the element
		ElementModel elementModel = getDesigner().createElementModel("mco", namespace, prefix, parent, 0);
		elementModel.setAttribute("src", src);
		elementModel.setAttribute("id", id);
		// Sets one extra attribute, beyond src and id, before the properties are added.
		elementModel.setAttribute(extraAttributeName, extraAttributeValue);

		addMcoProperties(properties, elementModel);
		getDesigner().fireElementAdded(elementModel, parent);

		return elementModel;
	}

	/**
	 * Existing children of the mco are removed first, so calling this again replaces the
	 * properties instead of adding to them. Each entry becomes a <property name="key"> element
	 * with the value as its text, appended at the end. Hashtable order is not defined, so the
	 * property order is not either. map must not be null.
	 */
	public void addMcoProperties(Hashtable<String, String> map, ElementModel parent)
	{
		parent.removeAllChildren();

		Enumeration<String> keys = map.keys();
		ElementModel elementModel;
		String namespace = getDesigner().getMcoNamespace();
		String prefix = getDesigner().getMcoPrefix();
		String keyString;
		String value;

		while(keys.hasMoreElements())
		{
			keyString = keys.nextElement();
			value = map.get(keyString);

			// Create the element
			elementModel = getDesigner().createElementModel("property", namespace, prefix, parent, Integer.MAX_VALUE);

			elementModel.setAttribute("name", keyString);
			elementModel.getFileElement().setTextContent(value);
		}
	}

	// declaration section Javascript
	public ElementModel createJavaScriptMcoElement(String mcoClass, String mcoImportSource, String mcoID, boolean addToRootElement)
	{
		ElementModel parentElement = null;
		ElementModel rootElementModel = getDesigner().getRootElement();



		org.w3c.dom.NodeList nodes = XPathUtil.evaluate(
		 "//declarations", rootElementModel.getFileElement());

		String prefix = getDesigner().getMcoPrefix();

		// Add the MCO to Top level (i.e. under root element, same level as declarations)
		if(addToRootElement)
		{
			// insert the root element if there are no declarations
			if (nodes == null || nodes.getLength() == 0)
			{
				getDesigner().addXALRootElement();
				rootElementModel = getDesigner().getRootElement();
			}

			parentElement = rootElementModel;

			// Create the element
			ElementModel elementModel = getDesigner().createElementModel("mco", "http://openxal.org/core/mco",
			                                                             prefix, parentElement, 0);
			elementModel.setAttribute("class", mcoClass);
			elementModel.setAttribute("src", mcoImportSource);
			elementModel.setAttribute("id", mcoID);
			getDesigner().fireElementAdded(elementModel, parentElement);

			return elementModel;
		}
		//Add the MCO under the declaration section
		else
		{
			ElementModel declarations = null;

			if (nodes != null && nodes.getLength() != 0)
			{
				org.w3c.dom.Element elem = (org.w3c.dom.Element)nodes.item(0);
				declarations = getDesigner().getElementModelByFileElement(elem);
			}
			else
			{
				// insert the declaration tags if necessary
				getDesigner().addXALRootElement();
				parentElement = getDesigner().getRootElement();
				declarations = getDesigner().createElementModel("declarations", "http://openxal.org/core/mco", prefix, parentElement, 0);
				getDesigner().fireElementAdded(declarations, parentElement);
			}

			// Create the element
			ElementModel elementModel = getDesigner().createElementModel("mco", "http://openxal.org/core/mco",
			                                                             prefix, declarations, Integer.MAX_VALUE);
			elementModel.setAttribute("class", mcoClass);
			elementModel.setAttribute("src", mcoImportSource);
			elementModel.setAttribute("id", mcoID);
			getDesigner().fireElementAdded(elementModel, declarations);

			return elementModel;
		}
	}

	/**
	 * Result of createEventViaDrop: the mco element, the handler function text, the event name,
	 * and the method list from the wizard.
	 */
	public class CreateEventMco
	{
		public ElementModel _elementModel = null;
		public String _functionName = null;
		public String _eventName = null;
		public String _function;
		public Vector< Vector <String> > _methods;
	}

	/**
	 * Returns null when the wizard is cancelled. Otherwise either a new mco is created, or an
	 * existing one is looked up by the chosen ID and its properties are replaced with the wizard's
	 * map.
	 */
	public CreateEventMco createEventViaDrop(String tagName, String namespace,
	                                String eventName, String functionName, String className)
	{
		IProject project =  this._obnonorXmlEditor.getObnonorVisualEditor().getFile().getProject();
		CreateEventMco returnThis = new CreateEventMco();
		AddMcoEventWizard wizard = new AddMcoEventWizard(project);

		// Create the wizard dialog
		ElementModel elementModel = null;
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		wizard.getMcoEventWizardPage().setTagName(tagName);
		wizard.getMcoEventWizardPage().setNamespaceName(namespace);
		wizard.getMcoEventWizardPage().setEventName(eventName);
		wizard.getMcoEventWizardPage().setDesigner(DesignerIDEHelper.getActiveDesigner());
		wizard.getMCOMethodWizardPage().setFunctionName(functionName);
		wizard.getMCOMethodWizardPage().setIdString("");
		wizard.getMCOMethodWizardPage().setClassNameString(className);
		wizard.getMCOMethodWizardPage().setCurrentString(null);

		// Show the dialog
		if (dialog.open() == Window.OK)
		{
			if(wizard.getCreateNewMco())
				elementModel = createMcoElement(className, wizard.getMcoID(), new Hashtable<String,String>());
			else
			{
				String mcoId = wizard.getMcoID();
				// The ID is quoted with toXPathLiteral, so quotes in it do not break the
				// expression.
				org.w3c.dom.NodeList list = XPathUtil.evaluate("//mco[@id = " + toXPathLiteral(mcoId) + "]", getDesigner().getRootElement().getFileElement());
				Node node;

				if(list != null && list.getLength() > 0)
				{
					node = list.item(0);

					if(node instanceof org.w3c.dom.Element)
					{
						elementModel = getDesigner().getElementModelByFileElement((org.w3c.dom.Element)node);
					}
				}
			}

			addMcoProperties(wizard.getPropertiesMap(), elementModel);

			returnThis._elementModel = elementModel;
			returnThis._functionName = wizard.getFunctionString();
			returnThis._eventName = wizard.getEventName();
			returnThis._function = wizard.getMCOMethodWizardPage().getFunctionName();
			returnThis._methods = wizard.getMCOMethodWizardPage().getMethodVector();

			return returnThis;
		}

		return null;

	}

	//Quotes a value as an XPath string literal, also when it contains quotes
	private static String toXPathLiteral(String value)
	{
		value = String.valueOf(value);
		if (value.indexOf('\'') < 0)
			return "'" + value + "'";
		if (value.indexOf('"') < 0)
			return "\"" + value + "\"";
		return "concat('" + value.replace("'", "', \"'\", '") + "')";
	}

	public boolean isPreviewing()
	{
		return getWorkspace().isPreviewing();
	}

	public void setFocus()
	{
		_obnonorComposite.setFocus();
	}

	public ObnonorClientComposite getObnonorClientComposite()
	{
		return _obnonorComposite;
	}

	/**
	 * Returns null until loadObnonorClientComposite has created the workspace.
	 */
	public Designer getDesigner()
	{
		if (getWorkspace() != null)
		{
			return getWorkspace().getDesigner();
		}
		else
		{
			return null;
		}
	}

	public Workspace getWorkspace()
	{
		return _workspace;
	}

	public void errorMessage(String title, String message)
	{
		SafeMessageDialog.asyncErrorMessage(title, message);
	}

	public void informationMessage(String title, String message)
	{
		SafeMessageDialog.asyncInformationMessage(title, message);
	}

	public boolean questionMessage(String title, String message)
	{
		return SafeMessageDialog.questionMessage(title, message);
	}

	public int questionMessage(String title, String message, String[] labels)
	{
		return SafeMessageDialog.questionMessage(title, message, labels, 0);
	}

	public String borderPlacement(String title, String message, String[] labels)
	{
		return SafeMessageDialog.borderPlacement(title, message, labels);
	}
	
	/**
	 * The dialog runs through syncExec, which blocks until it closes. The one-element array
	 * carries its result out of the anonymous Runnable, since that Runnable cannot assign a local.
	 * Only Window.OK counts as accepted.
	 */
	public boolean borderPosition(final ElementModel elementModel)
	{
		final int[] resultArray = new int[1];

		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				BorderElementDialog dialog = new BorderElementDialog(Display.getCurrent().getActiveShell(), elementModel);
				resultArray[0] = dialog.open();
			}
		});

		return resultArray[0] == Window.OK;
	}

	/**
	 * Returns at once; the ID dialog opens later on the UI thread, and the value editID returns is
	 * dropped.
	 */
	public void changeComponentID()
	{
		//Use a new thread so this can be called from the Display.syncExec() without causing a dead lock.
		new Thread(new Runnable()
		{
			public void run()
			{
				Display.getDefault().syncExec(new Runnable()
				{
					public void run()
					{
						editID();
					}
				});
			}
		}).start();
	}

	public void changeComponentText()
	{
		//Use a new thread so this can be called from the Display.syncExec() without causing a dead lock.
		new Thread(new Runnable()
		{
			public void run()
			{
				Display.getDefault().syncExec(new Runnable()
				{
					public void run()
					{
						editText();
					}
				});
			}
		}).start();
	}

	/**
	 * Runs on a new thread for the same reason as changeComponentID, so a caller already inside
	 * Display.syncExec() does not deadlock.
	 */
	public void changeComponentName()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				Display.getDefault().syncExec(new Runnable()
				{
					public void run()
					{
						editName();
					}
				});
			}
		}).start();
	}
	/**
	 * May be called off the UI thread, so the action updates run later on the display thread. Each
	 * step checks for null because the editor or its site may no longer exist by then.
	 */
	public void selectionChanged(Vector<ElementModel> components)
	{
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				//Update the menu bar and toolbar actions
				ObnonorXmlEditorContributor.updateActions();

				if (_obnonorXmlEditor != null)
				{
					IEditorSite editorSite = _obnonorXmlEditor.getEditorSite();

					if (editorSite != null)
					{
						IActionBars actionBars = editorSite.getActionBars();

						if (actionBars != null)
						{
							actionBars.updateActionBars();
						}	
					}	
				}
			}
		});
	}

	/**
	 * Posted to the display thread so it can be called from any thread.
	 */
	public void updateUndoRedoActions()
	{ 
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				//Update the undo action
				ObnonorXmlEditorContributor.updateUndoRedoActions();
			}
		});
	}

	/**
	 * Only width or height changes on a direct child of the visual root are handled here, and only
	 * when that child is one of LayoutUtil.PANE_LAYOUTS. The numeric value, with any "px" removed,
	 * becomes the scrolled area's minimum size so the root pane lays out fully.
	 */
	public void componentAttributeChanged(ElementModel element, String attributeName, String newValue, String oldValue)
	{
		//Set the dirty flag.
		_obnonorXmlEditor.updateIsDirty();

		// Fixing min-height and min-width property of scrolled composite so that root pane layout works properly

		if (("width".equals(attributeName) || "height".equals(attributeName)) &&
					 (element.getParentElement() == getDesigner().getVisualElementModel())) // check if parent is designer
		{
			String nodeName = element.getLocalName();
			int index = 0;
			for(index = 0; index < LayoutUtil.PANE_LAYOUTS.length; index ++)
			{
				if (LayoutUtil.PANE_LAYOUTS[index].equals(nodeName))
				{
					break; // pane layouts has the nodeName
				}
			}

			// The loop leaves index equal to the array length only when no pane layout name
			// matched.
			if (index == LayoutUtil.PANE_LAYOUTS.length)
			{
				return ; // node name is not one of the pane layout; hence return from here
			}

			if (newValue != null && newValue.endsWith("px"))	// remove px if it is specified in pixels
			{
				newValue = newValue.substring(0, newValue.length() - 2);
			}

			int intValue;
			try
			{
				intValue = Integer.valueOf(newValue);
			}
			catch (NumberFormatException nfe)
			{
				intValue = -1;	// unable to parse
			}

			// Values that do not parse as integers, such as "auto", leave the minimum size
			// unchanged.
			if (intValue != -1)
			{
				if ("width".equals(attributeName))
				{
					( (ScrolledComposite)parentComposite).setMinWidth(intValue); // change minimum width
				}
				else
				{
					( (ScrolledComposite)parentComposite).setMinHeight(intValue); // change minimum height
				}
			}
		}
	}
	public void componentAdded(ElementModel child, ElementModel parent)
	{
		//Update the state of the dirty flag
		_obnonorXmlEditor.updateIsDirty();
	}

	public void componentRemoved(ElementModel child, ElementModel parent)
	{
		//Update the state of the dirty flag
		_obnonorXmlEditor.updateIsDirty();
	}

	public void componentAdded(Node child, ElementModel parent)
	{
		//Update the state of the dirty flag
		_obnonorXmlEditor.updateIsDirty();
	}

	public void componentRemoved(Node child, ElementModel parent)
	{
		//Update the state of the dirty flag
		_obnonorXmlEditor.updateIsDirty();
	}

	public void componentsRemoved(Vector<ElementModel> children, ElementModel parent)
	{
		//Update the state of the dirty flag
		_obnonorXmlEditor.updateIsDirty();
	}

	public void componentMovedUp(ElementModel element)
	{
		//Update the state of the dirty flag
		_obnonorXmlEditor.updateIsDirty();
	}

	public void componentMovedDown(ElementModel element)
	{
		//Update the state of the dirty flag
		_obnonorXmlEditor.updateIsDirty();
	}

	public void refreshComponent(ElementModel element)
	{
		//Update the state of the dirty flag
		_obnonorXmlEditor.updateIsDirty();
	}

	/**
	 * Run the VisualEditorFileDrop plug ins when a file is dropped
	 */
	public void fileDropContributions(ElementModel targetElement, IFile file)
	{
		IConfigurationElement[] configurationElements =
		Platform.getExtensionRegistry().
		getConfigurationElementsFor("com.obnonor.designer.VisualEditorFileDrop");

		for(int i = 0; i < configurationElements.length; i++)
		{
			try
			{
				IFileDropHandler fileDrop =  (IFileDropHandler) configurationElements[i].createExecutableExtension("class");
				fileDrop.drop(targetElement,file) ;
			}
			catch (CoreException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same rules as fileDropContributions, for the selection drop extension point.
	 */
	public void selectionDropContributions(ElementModel targetElement, ISelection selection)
	{
		IConfigurationElement[] configurationElements =
		Platform.getExtensionRegistry().getConfigurationElementsFor
		("com.obnonor.designer.VisualEditorSelectionDrop");

		for(int i = 0; i < configurationElements.length; i++)
		{
			try
			{
				ISelectionDropHandler  selectionDrop =  (ISelectionDropHandler) configurationElements[i].createExecutableExtension("class");
				selectionDrop.drop(targetElement, selection) ;
			}
			catch (CoreException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * An empty preference falls back to the default color. The value is converted to RGB and back
	 * to hex so every result has the same form.
	 */
	public String getFirstSelectionColor()
	{
		String color = ObnonorCommonPlugin.getPreferencesPropertyString("first_selection_color");
		if (color.length() == 0)
			color = Constants.DEFAULT_FIRST_SELECTED_BORDER_COLOR;
		return PropertyObject.rgbToHex(PropertyObject.convertToRGB(color));
	}

	public String getSelectionColor()
	{
		String color = ObnonorCommonPlugin.getPreferencesPropertyString("selection_color");
		if (color.length() == 0)
			color = Constants.DEFAULT_SELECTED_BORDER_COLOR;
		return PropertyObject.rgbToHex(PropertyObject.convertToRGB(color));
	}

	public int getSelectionBorderWidth()
	{
		// 0 means the preference is unset, so the default width is used.
		int width = ObnonorCommonPlugin.getPreferencesPropertyInt("selection_width");
		return width != 0 ? width : Constants.DEFAULT_SELECTED_BORDER_WIDTH;
	}

	public String getFirstGroupColor()
	{
		String color = ObnonorCommonPlugin.getPreferencesPropertyString("first_group_color");
		if (color.length() == 0)
			color = Constants.DEFAULT_FIRST_GROUP_BORDER_COLOR;
		return PropertyObject.rgbToHex(PropertyObject.convertToRGB(color));
	}

	public String getGroupColor()
	{
		String color = ObnonorCommonPlugin.getPreferencesPropertyString("group_color");
		if (color.length() == 0)
			color = Constants.DEFAULT_GROUP_BORDER_COLOR;
		return PropertyObject.rgbToHex(PropertyObject.convertToRGB(color));
	}

	public int getGroupBorderWidth()
	{
		int width = ObnonorCommonPlugin.getPreferencesPropertyInt("group_width");
		return width != 0 ? width : Constants.DEFAULT_GROUP_BORDER_WIDTH;
	}

	public String getSelectionBorderStyle()
	{
		String style = ObnonorCommonPlugin.getPreferencesPropertyString("selection_style");
		return style.length() > 0 ? style : Constants.DEFAULT_GROUP_BORDER_STYLE;
	}

	public String getGroupBorderStyle()
	{
		String style = ObnonorCommonPlugin.getPreferencesPropertyString("group_style");
		return style.length() > 0 ? style : Constants.DEFAULT_GROUP_BORDER_STYLE;
	}
}
