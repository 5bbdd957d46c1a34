package ncsa.gui.undoable;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;

/**
 * This is an undoable action that is used as a base class
 * for comples actions. This implemenation handles the 
 * UndoableActionListener machinery and pushing the 
 * items onto the stack.
 **/

public abstract class AbstractUndoableAction extends AbstractAction 
                                             implements Undoable {

  /**
   * Entries below stackIndex can be undone. Entries at or above it can be redone until the next
   * addAction discards them.
   */
  private Vector actionStack = new Vector();
  private int stackIndex = 0;

  /** Construct an action with the specified name */
  public AbstractUndoableAction(String name) {
    super(name);
  }

  /** Add an element to the stack **/
  protected final synchronized void addAction(Object elem) {
    // The redo side is dropped before pushing, so a redo after a fresh action never replays a
    // stale entry.
    commit(); // all commited elements will be removed
    actionStack.addElement(elem);
    stackIndex++;
  }

  /** 
   * Get the object at the top of the stack.
   * It is the responsibility of the caller 
   * to make sure that this Object is cast properly
   **/
  protected final synchronized Object getUndo() {
    // The caller must ensure stackIndex is above zero. The index moves down before the read, so
    // the returned entry becomes the first redoable one.
    stackIndex--;
    return actionStack.elementAt(stackIndex);
  }

  /** 
   * Get the object at that was removed from the stack.
   * It is the responsibility of the caller 
   * to make sure that this Object is cast properly
   **/
  protected final synchronized Object getRedo() {
    // The caller must ensure stackIndex is below the stack size.
    return actionStack.elementAt(stackIndex++);
  }

  /** Removes all elements on the stack that are at or
      beyond the index **/
  public final synchronized void commit() {
    // Walks from the end so each removal does not shift the indices still to visit.
    for(int i=actionStack.size()-1;i>=stackIndex;i--) {
      actionStack.removeElementAt(i);
    }
  }

  /**
   * Override this in specific undoable Actions to do your
   * work and call this superclass method to make sure
   * that the events are thrown properly.
   **/
  public void actionPerformed(ActionEvent ae) {
    throwUndoableActionEvent();
  }

  /**
   * Throw an event to all the listeners
   **/
  protected final void throwUndoableActionEvent() {
    UndoableActionEvent uae = new UndoableActionEvent(this);
    for(int i=0;i<listeners.size();i++) {
      UndoableActionListener l = (UndoableActionListener)listeners.elementAt(i);
      l.undoableActionPerformed(uae);
    }
  }

  Vector listeners = new Vector();

  /** Add a listener to this object **/
  public void addUndoableActionListener(UndoableActionListener uel) {
    listeners.add(uel);
  }

  /** Remove the specified listener. **/
  public void removeUndoableActionListener(UndoableActionListener uel) {
    listeners.remove(uel);
  }

  /**
   * The user should provide methods to handle the undo and redo
   * functionality
   **/
  public abstract void undo();

  /**
   * The user should provide methods to handle the undo and redo
   * functionality
   **/
  public abstract void redo();

}
