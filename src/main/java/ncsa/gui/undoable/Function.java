package ncsa.gui.undoable;

import java.util.Vector;

/**
 * This is an definition for an bit of code that can be undone and redone.
 * It supports redo, undo, commit and doit operations.
 *
 * Functions are additive and can be combined with AggregateFunction.
 * The implemenation of Undoable that assumes this most it easy
 * to do so. 
 *
 * There may be a problem in terms of the commit() from being
 * called at the right time but it looks like it isn't important
 * so there is a default behavior is to ignore commit. 
 * For Functions that use a stack (as ever sane Function 
 * should) this can create a memory leak - you will have to
 * clean up extra references in subclasses
 *
 **/

public abstract class Function implements Undoable {

  /** Nothing required here. **/
  public Function() {
  }

  /** Add the Manager object to the listeners so that we can pass
      it up the line **/
  public Function(UndoableActionManager manager) {
    // Field initializers run before this body, so listeners already exists here. Registering the
    // manager means each doit() pushes this Function onto the manager's stack.
    addUndoableActionListener(manager);
  }

  /** This method does nothing for this kind of function **/
  public final synchronized void commit() {  }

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

  /** 
   * This is the call that does the Function and handles the
   * messaging to other systems. 
   **/
  public void doit() {
    // This only notifies listeners. A subclass overriding doit must still reach this call after
    // its work, or the manager never records it.
    throwUndoableActionEvent();
  }

  /**
   * Throw an event to all the listeners
   **/
  private final void throwUndoableActionEvent() {
    UndoableActionEvent uae = new UndoableActionEvent(this);
    for(int i=0;i<listeners.size();i++) {
      UndoableActionListener l = (UndoableActionListener)listeners.elementAt(i);
      l.undoableActionPerformed(uae);
    }
  }

  /**
   * Listeners are called in the order added. A listener added twice gets every event twice.
   */
  Vector listeners = new Vector();

  /** Add a listener to this object **/
  public void addUndoableActionListener(UndoableActionListener uel) {
    listeners.add(uel);
  }

  /** Remove the specified listener. **/
  public void removeUndoableActionListener(UndoableActionListener uel) {
    listeners.remove(uel);
  }

}
