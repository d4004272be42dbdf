/*
 * Provides a tabbed property sheet for the XML editor's visual designer. It listens to designer
 * model events and refreshes when a selected element's attributes change, and it contributes menu
 * toggles plus toolbar actions for adding and removing attributes. The designer is looked up
 * afresh on each use through the editor's visual editor and workspace, so every caller must handle
 * a null designer. createControl registers the page as a model listener and dispose removes it,
 * while setActionBars wires undo and redo handlers, the toolbar, the view menu and the status line
 * manager used by the message methods. The static currentCategory decides whether attribute
 * removal and the custom-attribute table path apply, and both attribute actions raise the
 * designer's multiple undo/redo trap while they run and restore its earlier value afterwards.
 */
package com.obnonor.designer.properties;

import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.editors.ObnonorXmlEditorContributor;
import com.obnonor.designer.properties.tabbed.NxBaseTabbedPropertySheetPage;
import com.obnonor.designer.properties.tabbed.NxTab;
import com.obnonor.designer.properties.tabbed.NxTabbedPropertyComposite;
import com.obnonor.designer.properties.tabbed.NxTabbedPropertyList;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.visualeditor.adapters.ModelListener;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.visualeditor.ui.Workspace;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.tabbed.ISection;
import org.w3c.dom.Node;

/**
 * Implements ModelListener so the designer can push element events to the page; only attribute
 * changes are acted on.
 */
public class NxTabbedPropertySheetPage extends NxBaseTabbedPropertySheetPage implements ModelListener {

	private ObnonorXmlEditor _obnonorXmlEditor = null;
	/**
	 * Static, so one value is shared by every instance; it starts at the all-properties category
	 * and is read by the enablement check, the attribute-change handler and both attribute
	 * actions, but nothing in this class assigns it.
	 */
	public static String currentCategory = PropertiesMessages.property_tab_all;
	/**
	 * Set in setActionBars or through setStatusLineManager; while it is null the message methods
	 * do nothing.
	 */
	private IStatusLineManager statusLineManager = null;
	/**
	 * This field and the list below are filled only when the add action runs outside the
	 * custom-attributes category, taken from the page's control and its tab list.
	 */
	private NxTabbedPropertyComposite tabbedPropertyComposite = null;
	private NxTabbedPropertyList tabbedPropertyList = null;
	// AddAttributeAction and RemoveAttributeAction
	private AddAttributeAction addAttributeAction = null;
	private RemoveAttributeAction removeAttributeAction = null;
	
	/**
	 * Both actions are built up front so the enablement methods and the toolbar can use them
	 * before either runs; the add action keeps this page so it can reach the page's control.
	 */
	public NxTabbedPropertySheetPage(ObnonorXmlEditor editor) {
		super(editor);
		_obnonorXmlEditor = editor;
		addAttributeAction = new AddAttributeAction(this);
		removeAttributeAction = new RemoveAttributeAction();
		}

	/**
	 * Walks from the editor to its visual editor, then to the workspace and the designer,
	 * returning null as soon as one link is missing.
	 */
	public Designer getDesigner() {
		final ObnonorVisualEditor obnonorVisualEditor = _obnonorXmlEditor.getObnonorVisualEditor();
        if (obnonorVisualEditor != null){        	
        	final Workspace workspace = obnonorVisualEditor.getWorkspace();            
        	if (workspace != null) {            	
        			return workspace.getDesigner();            			
                }
        	}
		return null;
  	}

	
    /**
     * The page is registered as a listener only if a designer exists at this moment.
     */
    public void createControl(Composite parent){
    	super.createControl(parent);
        final Designer designer = getDesigner();
        if (designer != null) { designer.addModelListener(this); }
        // Adds a title-bar section under the parent with a fixed description.
        Section properties = this.getWidgetFactory().createSection(parent, Section.TITLE_BAR | Section.NO_TITLE_FOCUS_BOX);
        properties.setDescription("DEFAULT SECTION");
        properties.setVisible(true);        	        	
        }    

	/**
	 * Looks the designer up again rather than reusing one from createControl, and removes the
	 * listener before the base class disposes the page.
	 */
	public void dispose() {
		final Designer designer = getDesigner();
		if (designer != null) { designer.removeModelListener(this); }
		super.dispose();
	}
    
    
	/**
	 * This and the other structural and selection callbacks have empty bodies, because the page
	 * reacts only to attribute changes.
	 */
	public void componentAdded(Node parent, ElementModel child){
	
	}
	
	public void componentAdded(ElementModel parent, ElementModel child){
		
	}
	
	
	public void componentRemoved(Node parent, ElementModel child){
		
	}
						
	public void componentRemoved(ElementModel parent, ElementModel child){
		
	}
	
	
	public void componentsRemoved(Vector<ElementModel> children, ElementModel parent){
		
	}
		
	public void selectionChanged(Vector<ElementModel> e){		
	
	}
		
	/**
	 * Changes to elements outside the current selection are ignored. A null value while the
	 * custom-attributes tab is current counts as a removal and only drops that row from the table,
	 * and every other change schedules a full refresh. For example, a null value while the all tab
	 * is current still goes to refreshComponent.
	 */
	public void componentAttributeChanged(ElementModel element, String attribute, String value, String oldvalue){
		final Designer designer = getDesigner();
		if (designer == null) { return; }
		if (!designer.getSelectedElement().contains(element)) { return; }
		if (value == null && currentCategory == PropertiesMessages.property_tab_customize_attributes_category) {
			final NxPropertySheetPage tabPage = getTabPage(PropertiesMessages.property_tab_customize_attributes_category);			
			if (tabPage != null) { tabPage.getViewer().removeAttribute(attribute); }			
			}
		else { refreshComponent(element); }	
		}
	
	
	public void componentMovedUp(ElementModel p){
		
	}
	
	
	public void componentMovedDown(ElementModel p){
		
	}

	/**
	 * Posts refresh to the default display asynchronously, so it may be called off the UI thread
	 * and the refresh runs later; the node argument is not used.
	 */
	public void refreshComponent(ElementModel node) {                
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {					
				refresh();
			}}
		);
	}

	/**
	 * Order of steps: the base action bars first, then the undo and redo handlers, a toolbar
	 * rebuild, the menu toggles, capture of the status line, and finally the shared editor action
	 * setup.
	 */
	public void setActionBars(IActionBars actionBars) {
		super.setActionBars(actionBars);		
        if (actionBars != null){
			actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), ObnonorXmlEditorContributor._undoAction);
			actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), ObnonorXmlEditorContributor._redoAction);		
		}
        registerToolBarActions();
        makeContributions(actionBars.getMenuManager(), actionBars.getToolBarManager());        
        statusLineManager = actionBars.getStatusLineManager();
        ObnonorXmlEditorContributor.setUpActions(actionBars, null);
	}
	

	/**
	 * Each toggle starts checked according to its stored preference. The separator and the group
	 * marker use message strings as their ids and bracket the data-binding toggle as a named group
	 * in the menu.
	 */
	public void makeContributions(IMenuManager menuManager,
	                              IToolBarManager toolbarManager) {                       
	    // create attribute names action and add it to the dynamic menu
		Action action = new AttributeNamesAction();
	    action.setText(PropertiesMessages.display_attribute_names);
	    action.setChecked(ObnonorPreferences.isDisplayAttributeNames());
	    menuManager.add(action);
	    
	    // create display attributes action and add it to the dynamic menu
	    action = new DisplayAttributesWithValuesAction();
	    action.setText(PropertiesMessages.display_attributes_with_values);
	    action.setChecked(ObnonorPreferences.isDisplayAttributeWithValues());
	    menuManager.add(action);
	    
	    menuManager.add(new Separator(PropertiesMessages.data_binding_menus));	    
	    // create a menu item to display data binding annotations
	    action = new DisplayAttributesWithBoundValuesAction();
	    action.setText(PropertiesMessages.display_attributes_with_data_bound_values);
	    action.setChecked(ObnonorPreferences.isDisplayAttributeWithBoundValues());
	    menuManager.add(action);	    	    
	    menuManager.add(new GroupMarker(PropertiesMessages.data_binding_menu_end));		
	}

	
	/**
	 * Add is enabled when a tab is current and the selection is not the root node. Otherwise both
	 * actions are disabled, so remove can be turned off here but is never turned on here.
	 */
	public void updateAddAttributeActionEnablement() {
        if (getCurrentNxTab() != null && !isRootNode()) {
            addAttributeAction.setEnabled(true);
            }
        else {
            addAttributeAction.setEnabled(false);
            removeAttributeAction.setEnabled(false);
        	}
	    }
	
	
	/**
	 * Remove is enabled only while the custom-attributes category is current.
	 */
	public void updateRemoveAttributeActionEnablement() {
		if (currentCategory != PropertiesMessages.property_tab_customize_attributes_category) { removeAttributeAction.setEnabled(false); }
		else { removeAttributeAction.setEnabled(true); }
	    }		
	
	
	/**
	 * The toolbar is taken from the page site and cleared first, so repeated calls leave exactly
	 * one add button and one remove button.
	 */
	protected void registerToolBarActions() {			
		updateRemoveAttributeActionEnablement();		
		final IActionBars actionBars = getSite().getActionBars();
        IToolBarManager toolBarManager = actionBars.getToolBarManager();
        toolBarManager.removeAll();
        toolBarManager.add(addAttributeAction);
        toolBarManager.add(removeAttributeAction);
	    }
	
	
    /**
     * Feeds the editor's current selection back into the active tab so it re-reads the display
     * preferences changed by the menu toggles; does nothing when no tab is current.
     */
    public void updateViewer() {
    	final IWorkbenchPartSite site = this._obnonorXmlEditor.getEditorSite();
		IWorkbenchPart workbenchPart = site.getPart();
		ISelectionProvider selectionProvider = site.getSelectionProvider();
		ISelection selection = selectionProvider.getSelection();
		final NxTab nxTab = getCurrentNxTab();
		if (nxTab == null) { return; }		
		nxTab.setInput(workbenchPart, selection);
	   	}
	

	/**
	 * Scans the current tab's sections for the first property section whose category equals the
	 * argument and returns its page, or null when there is no tab or no match.
	 */
	private NxPropertySheetPage getTabPage(String category) {
		final NxTab nxTab = getCurrentNxTab();
		if (nxTab != null) {
			final ISection[] sections = nxTab.getSections();
			for (int i=0; i < sections.length; i++) {
				if (sections[i] instanceof NxPropertySection) {
					final NxPropertySection ps = (NxPropertySection) sections[i];
					if (ps.getCategory().equals(category)) { return ps.getPage(); }
					}
				}				
			return null;
			}
		return null;		
	    }
	
	
    public void setStatusLineManager(IStatusLineManager statusLineManager) {
        this.statusLineManager = statusLineManager;    	
    	}
    
    /**
     * These message methods forward to the status line and drop the text until a manager is set.
     */
    public void setErrorMessage(String errorMessage) {
        if (statusLineManager != null) { statusLineManager.setErrorMessage(errorMessage); }    	
    	}
    
    public void setMessage(String text) {
        if (statusLineManager != null) { statusLineManager.setMessage(text); }    	   	
    	}
    
    public void setMessage(Image image, String text) {
        if (statusLineManager != null) { statusLineManager.setMessage(image, text); }    	
    	}	
	
    
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {        
    	super.selectionChanged(part, selection);        
        }	
    

	/**
	 * Inverts the stored attribute-names preference, mirrors it in the check mark and pushes the
	 * selection back so the tab redraws. For example, if names are shown, run stores false and
	 * unchecks the item.
	 */
	class AttributeNamesAction extends Action {	   	
	    public void run() {	        
	    	boolean isChecked = true;
	        if(ObnonorPreferences.isDisplayAttributeNames()) { isChecked = false; }
	        ObnonorPreferences.setDisplayAttributeNames(isChecked);
	        setChecked(isChecked);
	        updateViewer();
	    	}
		}
	
	
	/**
	* Display values of the attributes action
	*/
	class DisplayAttributesWithValuesAction extends Action {	
	    public void run() {	        
	        boolean isChecked = true;
	        if(ObnonorPreferences.isDisplayAttributeWithValues()) { isChecked = false; }
	        ObnonorPreferences.setDisplayAttributeWithValues(isChecked);
	        setChecked(isChecked);
	        updateViewer();
	    	}
		}
	
	
	/**
	 * Same toggle pattern as the other display actions, applied to the preference for data-bound
	 * values.
	 */
	class DisplayAttributesWithBoundValuesAction extends Action {
	    public void run() {	        
	    	boolean isChecked = true;
	        if(ObnonorPreferences.isDisplayAttributeWithBoundValues()) { isChecked = false; }
	        ObnonorPreferences.setDisplayAttributeWithBoundValues(isChecked);
	        setChecked(isChecked);
	        updateViewer();
	    	}
	   	}

	
    /**
     * Adds a new attribute with a generated unique name and a default value to every selected
     * element, then opens a table row for editing it.
     */
    class AddAttributeAction extends Action {
        private NxTabbedPropertySheetPage nxTabbedPropertySheetPage = null;

        protected AddAttributeAction(NxTabbedPropertySheetPage page) {
            super(PropertiesMessages.add_attribute_action_tooltip);
            setId(PropertiesMessages.add_attribute_action_id);
            setToolTipText(PropertiesMessages.add_attribute_action_tooltip);
            setImageDescriptor(ObnonorDesignerPlugin.getImageDescriptor(PropertiesMessages.add_attribute_action_icon));
            setDisabledImageDescriptor(ObnonorDesignerPlugin.getImageDescriptor(PropertiesMessages.add_attribute_action_disabled_icon));
            nxTabbedPropertySheetPage = page;
        }

        
        /**
         * Returns the answer from the first selected element that has a file element and does not
         * look at later ones; returns false when no element has one.
         */
        private boolean isAttributeDefined(Vector<ElementModel> selectedComponentSet, String attributeName) {
            for (Iterator<ElementModel> iter = selectedComponentSet.iterator(); iter.hasNext();){
                ElementModel model = iter.next();
                if (model != null && model.getFileElement() != null)
                {
                    return model.getFileElement().hasAttribute(attributeName);
                }
            }
            return false;
        }

        
        /**
         * Does nothing without a current tab or a designer; the earlier trap value is saved so it
         * can be put back at the end.
         */
        public void run(){
        	final NxTab nxTab = getCurrentNxTab();
        	if (nxTab == null) { return; }
        	final Designer designer = getDesigner();
			if (designer == null) { return; }			
			boolean undoFlag = designer.getUndoRedoAction().isMultipleUndoRedoTrap();				
        	designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
        	Vector<ElementModel> selectedComponents = designer.getSelectedElement();                
            // With an empty selection nothing is added, but the trap is still restored below.
            if (selectedComponents.size() != 0){                	                	
            	Iterator<ElementModel> iter = selectedComponents.iterator();
                String attrName = PropertiesMessages.property_name;
                // Finds the first unused name by trying the base name, then the base followed by
                // 1, 2 and so on. For example, if the base name and the base plus 1 both exist,
                // the loop sets id to 3 and stops at the base plus 2.
                int id = 1;
                boolean attributeDefined = isAttributeDefined(selectedComponents, attrName);
                while (attributeDefined) {
                    attrName = PropertiesMessages.property_name + id;
                    id++;
                    attributeDefined = isAttributeDefined(selectedComponents, attrName);
                	}
                // Outside the custom-attributes category, the tab third from the end of the list
                // is selected, but only when its category matches custom attributes, ignoring
                // case.
                if (currentCategory != PropertiesMessages.property_tab_customize_attributes_category) {
                    tabbedPropertyComposite = (NxTabbedPropertyComposite) nxTabbedPropertySheetPage.getControl();
                    if (tabbedPropertyComposite != null) {
                        tabbedPropertyList = tabbedPropertyComposite.getList();
                        int index = tabbedPropertyList.getTabList().length - 3;
                        Object object = tabbedPropertyList.getElementAt(index);

                        if (object instanceof NxTabbedPropertyList.ListElement) {
                            if(((NxTabbedPropertyList.ListElement) object).getCategory().equalsIgnoreCase(PropertiesMessages.property_tab_customize_attributes_category)) {
                            	tabbedPropertyList.select(index, true);
                            	}
                            }                    
                    	}
                	}
                	while(iter.hasNext()){
                		ElementModel model = iter.next();
                		if (model != null){                		
                			// The page leaves the listener list around each set and fire, so its
                			// own componentAttributeChanged does not react to the change it makes;
                			// it rejoins right after.
                			designer.removeModelListener(NxTabbedPropertySheetPage.this);
                			model.setAttribute(attrName, PropertiesMessages.property_value);
                			// The change is announced with an empty string as the old value.
                			designer.fireAttributeChanged(model, attrName, PropertiesMessages.property_value, "");                	
                			designer.addModelListener(NxTabbedPropertySheetPage.this);                                
             				}
                		}
                
                // When the custom-attributes page can be reached, a row for the new attribute is
                // appended using the descriptor from the first selected element, then scrolled
                // into view, selected and opened for editing in its first column.
                final NxPropertySheetPage tabPage = getTabPage(PropertiesMessages.property_tab_customize_attributes_category);                
                if (tabPage != null) {                    
                	final Table table = (Table) tabPage.getControl();
                    final IPropertyDescriptor propertyDescriptor = 
                    	PropertyManager.getInstance().getPropertyDescriptor(selectedComponents.get(0), 
                    			attrName, attrName, PropertiesMessages.property_tab_customize_attributes_category);
                    final NxPropertySheetEntry entry = new NxPropertySheetEntry();                    
                    entry.setDescriptor(propertyDescriptor);
                    entry.setParent(tabPage.getRootEntry());                    
                    entry.setValues(new String[]{PropertiesMessages.property_value});                    
                    final NxPropertySheetViewer viewer = tabPage.getViewer();                    
                    TableItem tableItem = viewer.createItem(entry, table, -1);
                    table.showItem(tableItem);
                    table.select(table.indexOf(tableItem));                    
                    viewer.addCellEditor(tableItem, 0);                    
                	}
            	}
        // Restores the trap to the value it had before run.
        designer.getUndoRedoAction().setMultipleUndoRedoTrap(undoFlag);        
		}
    }		
	
	/**
	 * Removes attributes by delegating to the custom-attributes page's viewer.
	 */
	class RemoveAttributeAction extends Action {

	    protected RemoveAttributeAction() {
	        super(PropertiesMessages.remove_attribute_action_tooltip);
	        setId(PropertiesMessages.remove_attribute_action_id);
	        setToolTipText(PropertiesMessages.remove_attribute_action_tooltip);
	        setImageDescriptor(ObnonorDesignerPlugin.getImageDescriptor(PropertiesMessages.remove_attribute_action_icon));
	        setDisabledImageDescriptor(ObnonorDesignerPlugin.getImageDescriptor(PropertiesMessages.remove_attribute_action_disabled_icon));
	    }

	    /**
	     * Acts only while the custom-attributes category is current and its page can be found. The
	     * undo/redo trap is raised and then restored as in the add action, even when nothing is
	     * removed.
	     */
	    public void run() {
	        final Designer designer = getDesigner();
			if (designer == null) { return; }			
			boolean undoFlag = designer.getUndoRedoAction().isMultipleUndoRedoTrap();				
        	designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
	    	if (currentCategory == PropertiesMessages.property_tab_customize_attributes_category) {
	    		final NxPropertySheetPage tabPage = getTabPage(PropertiesMessages.property_tab_customize_attributes_category);                
	            if (tabPage != null) {
	            	final NxPropertySheetViewer viewer = tabPage.getViewer();	                                    
		            viewer.handleRemoveAttributeAction(getDesigner());                    
	            	}
	    		}
	    	designer.getUndoRedoAction().setMultipleUndoRedoTrap(undoFlag);        
	    	}
		}
	}
