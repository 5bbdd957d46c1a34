package ncsa.gui.undoable;

/**
 * Defines an interface for an UndoableAction. This represents
 * a single action that is generates an undoable event.
 * Usually it is a 'group' of undoable actions rather than
 * one Object but it could be.
 *
 * Objects of this class should also implement the ActionListener
 * interface if they are to work with 
 * UndoableActionManagers. This allows one interface
 * to work from the Edit menu.
 *
 * UndoableActionObjects should either implement undo(), redo() to allow
 * them to be undoable in the simplest way or
 * undoableActionPerformed() to be a sneaky back-door way to
 * make them undoable.
 **/
public interface UndoableActionListener {

  /**
   * Called after the source has done its work. The event's source is the Undoable that the manager
   * pushes onto its stack.
   */
  public void undoableActionPerformed(UndoableActionEvent uae);

}
