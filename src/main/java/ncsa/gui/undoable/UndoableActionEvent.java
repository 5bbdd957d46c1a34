package ncsa.gui.undoable;

import java.util.EventObject;

/**
 * This is really a event wrapper that subclasses EventObject
 * and supplies a getUndoable method.
 **/

public class UndoableActionEvent extends EventObject {

  public UndoableActionEvent(Object source) {
    super(source);
  }

  /** A cast of superclass**/
  public Undoable getUndoable() {
    // Throws ClassCastException if the source is not an Undoable.
    return (Undoable)getSource();
  }

}
