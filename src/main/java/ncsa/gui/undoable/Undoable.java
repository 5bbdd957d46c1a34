package ncsa.gui.undoable;

/** 
 * Defines the functionality of an undoable operation.
 *
 * redo, undo, and commit must be called synchronously
 **/
public interface Undoable {

  /** Undo this Object **/
  public void undo();

  /** Redo this object **/
  public void redo();

  /**
   * Delete any objects that might be accumulating
   * and release any resources.
   * Essentially this object should forget about itself.
   **/
  public void commit();
}
