/*
 * Records changes to the editor's element model as undo entries and replays them on demand. The
 * listener callbacks wrap each change in an UndoRedoObject and pass it to addUndoElement, which
 * pushes it onto the undo stack. undoAction pops the newest entry, reverts it and moves it to the
 * redo stack, and redoAction does the reverse. An entry is either a single UndoRedoObject or a
 * Vector of them, collected while setMultipleUndoRedoTrap(true) is in effect. While a replay runs,
 * a counter stops the model events it causes from being recorded again.
 */
package com.obnonor.visualeditor.actions;

import com.obnonor.studio.log.LogFactory;
import com.obnonor.studio.log.Logger;
import com.obnonor.visualeditor.adapters.ModelListener;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.visualeditor.utils.UndoRedoObject;

import java.util.Vector;

import org.w3c.dom.Node;

public class UndoRedoAction implements ModelListener {

    /**
     * Undo stack, with the newest entry last. Each element is an UndoRedoObject or a Vector of
     * them that forms one group.
     */
    public Vector _objectUndoRespository = new Vector();

    /**
     * Redo stack, filled by undoAction and emptied by addUndoElement each time a new change is
     * recorded.
     */
    public Vector _objectRedoRespository = new Vector();

    /**
     * Nesting counter despite the boolean-style name. Any nonzero value suppresses recording, so
     * every incrementTrap needs a matching decrementTrap.
     */
    private int _bUndoRedoTrap = 0;

    /**
     * True while a group is open. During that time addUndoElement appends to the Vector on top of
     * the undo stack instead of pushing a new entry.
     */
    private boolean _bMultipleUndoRedoTrap = false;

    /**
     * Set by undoWhenFinished. When the open group is closed, that whole group is undone at once.
     */
    private boolean _bUndoWhenFinished = false;

    private int _maxUndoCount = 20;

    private Logger log = LogFactory.getLog(UndoRedoAction.class.getName());

    private Designer _designer = null;
    /**
     * Stored by layoutRefactored and passed into each ELEMENT_REMOVED entry built by
     * componentRemoved(ElementModel, ElementModel).
     */
    private ElementModel oldRefactoredElementModel = null;

    public UndoRedoAction(Designer designer) {
        _designer = designer;
    }

    /**
     * Returns null on every path. The entry is popped before it is replayed, so it reaches the
     * redo stack even if undo throws partway through.
     */
    public String undoAction() {
        if (_objectUndoRespository == null) {
            return null;
        }

        if (_objectRedoRespository == null) {
            return null;
        }

        int n = _objectUndoRespository.size();

        if (n == 0) {
            return null;
        }

        Object objToUndo = _objectUndoRespository.elementAt(n - 1);
        _objectUndoRespository.removeElementAt(n - 1);

        try {

            // UI refresh stays frozen during the replay, and the finally block unfreezes it even
            // after an exception.
            _designer.freezeUiUpdates(true);

            // Raising the trap keeps the model events fired by undo from being recorded as new
            // changes, which would also empty the redo stack.
            incrementTrap();

            if (!(objToUndo instanceof UndoRedoObject)) {
                Vector v = (Vector) objToUndo;

                // Groups are undone newest first: for a group [a, b, c], i runs 3, 2, 1, so c, b
                // and a are undone in that order.
                for (int i = v.size(); i > 0; i--) {
                    ((UndoRedoObject) v.elementAt(i - 1)).undo(_designer);
                }
            }

            else {
                ((UndoRedoObject) objToUndo).undo(_designer);
            }

        }

        catch (Exception e) {
            e.printStackTrace();
        }

        finally {
            decrementTrap();
            _designer.freezeUiUpdates(false);
        }

        _objectRedoRespository.addElement(objToUndo);

        return null;
    }

    /**
     * Mirrors undoAction. The popped entry is pushed back onto the undo stack even if redo fails.
     */
    public String redoAction() {

        if (_objectUndoRespository == null) {
            return null;
        }

        if (_objectRedoRespository == null) {
            return null;
        }

        int n = _objectRedoRespository.size();

        if (n == 0) {
            return null;
        }

        Object objToRedo = _objectRedoRespository.elementAt(n - 1);
        _objectRedoRespository.removeElementAt(n - 1);

        try {

            incrementTrap();
            _designer.freezeUiUpdates(true);

            if (!(objToRedo instanceof UndoRedoObject)) {

                Vector v = (Vector) objToRedo;

                // Redo runs in recording order: for a group [a, b, c], a, b and c are redone in
                // that order.
                for (int i = 0; i < v.size(); i++) {
                    ((UndoRedoObject) v.elementAt(i)).redo(_designer);
                }
            }

            else {
                ((UndoRedoObject) objToRedo).redo(_designer);
            }

        }

        catch (Exception e) {
            log.error("redo Error", e);
        }

        finally {
            decrementTrap();
            _designer.freezeUiUpdates(false);
        }

        _objectUndoRespository.addElement(objToRedo);

        return null;
    }

    /**
     * Only sets a flag. The undo happens later, in setMultipleUndoRedoTrap(false).
     */
    public void undoWhenFinished() {
        _bUndoWhenFinished = true;
    }

    public void propertyRemoved(ElementModel element, String key,
            String oldValue) {

        if (isUndoRedoTrapped()) {
            return;
        }

        // A removal with no old value has nothing to restore, so no entry is made.
        if (oldValue == null) {
            return;
        }

        UndoRedoObject obj = new UndoRedoObject(element, key, oldValue);
        obj.setDesigner(_designer);

        addUndoElement(obj);
    }

    public boolean canUndo() {
        return _objectUndoRespository.size() != 0;
    }

    public boolean canRedo() {
        return _objectRedoRespository.size() != 0;
    }

    public void addUndoElement(UndoRedoObject obj) {

        // Store element in undo repository

        if (!_bMultipleUndoRedoTrap) {
            _objectUndoRespository.addElement(obj);

        } else {
            // In group mode the object joins the Vector on top of the stack. If the undo stack is
            // empty, the object is not stored anywhere.
            if (_objectUndoRespository.size() > 0) {
                ((Vector) _objectUndoRespository.lastElement()).addElement(obj);
            }
        }

        // At most one entry is dropped per call. With the cap at 20, the 21st push removes the
        // oldest entry.
        if (_objectUndoRespository.size() > _maxUndoCount) {
            _objectUndoRespository.removeElementAt(0);
        }

        // Clear the _objectRedoRespository
        _objectRedoRespository.removeAllElements();
    }

    public void replaceElementText(ElementModel parent, String oldText,
            String newText) {

        if (isUndoRedoTrapped()) {
            return;
        }

        // A replacement whose new text is null is not recorded.
        if (newText == null) {
            return;
        }

        UndoRedoObject obj = new UndoRedoObject(parent, oldText, newText, UndoRedoObject.TEXT_REPLACED);
        obj.setDesigner(_designer);

        addUndoElement(obj);
    }

    public void componentReordered(ElementModel oldParent,
            ElementModel newParent, int oldIndex, int newIndex) {

        if (isUndoRedoTrapped()) {
            return;
        }

        UndoRedoObject obj = new UndoRedoObject(oldParent, newParent, oldIndex,
                newIndex);
        obj.setDesigner(_designer);

        addUndoElement(obj);

    }

    /**
     * Unlike the ElementModel overloads, this overload and the Node-based componentRemoved record
     * even while the trap is raised.
     */
    public void componentAdded(Node node, ElementModel element) {
        UndoRedoObject obj = new UndoRedoObject(node, element);
        obj.setDesigner(_designer);

        addUndoElement(obj);
    }

    public void componentRemoved(Node nodeToRemove, ElementModel element) {

        UndoRedoObject obj = new UndoRedoObject(nodeToRemove, element, UndoRedoObject.NODE_REMOVED);
        obj.setDesigner(_designer);

        addUndoElement(obj);
    }

    public void refreshComponent(ElementModel element) {

    }

    public void componentAdded(ElementModel element, ElementModel parent) {

        if (isUndoRedoTrapped()) {
            return;
        }

        UndoRedoObject obj = new UndoRedoObject(element, parent);
        obj.setDesigner(_designer);

        addUndoElement(obj);
    }

    public void componentRemoved(ElementModel element, ElementModel parent) {

        if (isUndoRedoTrapped()) {
            return;
        }

        UndoRedoObject obj = new UndoRedoObject(element, parent,
                UndoRedoObject.ELEMENT_REMOVED, oldRefactoredElementModel);
        obj.setDesigner(_designer);

        addUndoElement(obj);
    }

    /**
     * Records every removal into one group, so a single undo restores them all. The previous group
     * state is saved first: if a group is already open, the removals join it and it stays open.
     */
    public void componentsRemoved(Vector<ElementModel> elementsToRemove, ElementModel parent) {

        if (elementsToRemove == null) {
            return;
        }

        if (elementsToRemove.size() > 0) {
            boolean bLastStatus = _designer.getUndoRedoAction().isMultipleUndoRedoTrap();
            setMultipleUndoRedoTrap(true);

            for (int i = 0; i < elementsToRemove.size(); i++) {
                ElementModel component = elementsToRemove.get(i);

                // parent is assigned only once. With elements x and y and a null parent, both
                // entries get x's parent.
                if (parent == null) {
                    parent = component.getParentElement();
                }

                componentRemoved(component, parent);
            }

            // Restoring false closes the group, which may also carry out a pending
            // undoWhenFinished.
            setMultipleUndoRedoTrap(bLastStatus);
        }
    }

    public void componentMovedUp(ElementModel element) {

        componentMoved(element, UndoRedoObject.MOVED_UP);
    }

    public void componentMovedDown(ElementModel element) {

        componentMoved(element, UndoRedoObject.MOVED_DOWN);
    }

    public void componentMoved(ElementModel element, int moveDirection) {

        if (isUndoRedoTrapped()) {
            return;
        }

        UndoRedoObject obj = new UndoRedoObject(element, moveDirection);
        obj.setDesigner(_designer);

        addUndoElement(obj);
    }

    public void componentAttributeChanged(ElementModel element, String key,
            String newValue, String oldValue) {

        if (isUndoRedoTrapped()) {
            return;
        }

        // An unchanged value is not recorded. For example, "a" to "a" and null to null are
        // skipped, while null to "a" and "a" to null are recorded.
        if (oldValue != null) {
            if (oldValue.equals(newValue)) {
                return;
            }
        }

        if (oldValue == null && newValue == null) {
            return;
        }

        UndoRedoObject obj = new UndoRedoObject(element, key, oldValue,
                newValue);
        obj.setDesigner(_designer);

        addUndoElement(obj);
    }

    public void selectionChanged(Vector<ElementModel> elements) {
    }

    public boolean isMultipleUndoRedoTrap() {
        return _bMultipleUndoRedoTrap;
    }

    /**
     * Ignored during a replay. Opening a group while one is already open does nothing, so nested
     * callers share one group.
     */
    public void setMultipleUndoRedoTrap(boolean bSet) {

        if (isUndoRedoTrapped()) {
            return;
        }

        if (_bMultipleUndoRedoTrap && bSet) {
            return;
        }

        if (bSet) {
            // The empty Vector is pushed at once, so a group in which no changes arrive still
            // becomes an entry whose undo does nothing.
            Vector v = new Vector();
            _objectUndoRespository.addElement(v);
            if (_objectUndoRespository.size() > _maxUndoCount) {
                _objectUndoRespository.removeElementAt(0);
            }
        }

        else if (_bUndoWhenFinished) {
            // This undoes the top entry, which is the group just closed, and moves it to the redo
            // stack.
            undoAction();
            _bUndoWhenFinished = false;
        }

        _bMultipleUndoRedoTrap = bSet;
    }

    public int getMaxUndoCount() {
        return _maxUndoCount;
    }

    /**
     * The value is not checked. With 0, each push removes the entry just added, because it is also
     * at index 0.
     */
    public void setMaxUndoCount(int maxUndoCount) {
        _maxUndoCount = maxUndoCount;
    }

    public void incrementTrap() {
        _bUndoRedoTrap++;
    }

    public void decrementTrap() {
        _bUndoRedoTrap--;
    }

    public boolean isUndoRedoTrapped() {
        return _bUndoRedoTrap != 0;
    }

    public void clearUndoHistory() {
        _objectUndoRespository.removeAllElements();
        _objectRedoRespository.removeAllElements();
    }

    /**
     * Finds the index of the entry's element among oldElement's children by identity, then points
     * the entry at newElement's child at that index. For example, child 2 of oldElement becomes
     * newElement.getChildAt(2). If there is no match, the entry is left unchanged.
     */
    private void swapChildElement(ElementModel oldElement, ElementModel newElement, UndoRedoObject undoRedoObject) {
        ElementModel undoRedoElement = undoRedoObject.getElement();

        int nIndex = -1;
        Vector children = oldElement.getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (undoRedoElement == children.get(i)) {
                nIndex = i;
            }
        }

        if (nIndex != -1) {
            undoRedoObject.setElement(newElement.getChildAt(nIndex));
        }
    }

    /**
     * Redirects references on the undo stack, including entries inside groups, from oldElement to
     * newElement by identity. Parents and elements are checked separately, and the child swap runs
     * only for entries whose parent matched. The redo stack is not touched.
     */
    public void swapParentElements(ElementModel oldElement, ElementModel newElement, boolean swapChildElement) {
        for (int mainIndex = 0; mainIndex < _objectUndoRespository.size(); mainIndex++) {
            Object obj = _objectUndoRespository.elementAt(mainIndex);

            if (!(obj instanceof UndoRedoObject)) {
                Vector group = (Vector) obj;
                for (int subIndex = 0; subIndex < group.size(); subIndex++) {
                    UndoRedoObject undoRedoObject = (UndoRedoObject) group
                            .elementAt(subIndex);
                    if (undoRedoObject.getParent() == oldElement) {
                        undoRedoObject.setParent(newElement);
                        if (swapChildElement) {
                            swapChildElement(oldElement, newElement, undoRedoObject);
                        }
                    }
                    if (undoRedoObject.getElement() == oldElement) {
                        undoRedoObject.setElement(newElement);
                    }
                }
            } else {
                UndoRedoObject undoRedoObject = (UndoRedoObject) obj;
                if (undoRedoObject.getParent() == oldElement) {
                    undoRedoObject.setParent(newElement);
                    if (swapChildElement) {
                        swapChildElement(oldElement, newElement, undoRedoObject);
                    }
                }
                if (undoRedoObject.getElement() == oldElement) {
                    undoRedoObject.setElement(newElement);
                }
            }
        }
    }

    public void layoutRefactored(ElementModel oldElement) {
        oldRefactoredElementModel = oldElement;
    }
}
