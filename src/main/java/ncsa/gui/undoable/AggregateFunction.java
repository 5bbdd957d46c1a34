package ncsa.gui.undoable;

import java.util.ArrayList;

/**
 * This class provides some code to help with the common
 * process of combining a bunch of Function objects
 * into the undoable methods.
 **/
public class AggregateFunction extends Function {
  /** A stack to hold the Function objects that are
      to be redone and undoone **/
  protected ArrayList ops = new ArrayList();

  /** Do nothing **/
  public AggregateFunction()
  {}

  /** Add listeners **/
  public AggregateFunction(UndoableActionManager manager) {
    super(manager);
  }

  /** Undo all of the Functions but begin in FILO order **/
  public void undo() {
    // Runs in reverse so each Function is undone against the state it left behind. With ops A, B,
    // C this undoes C, then B, then A.
    for(int i=ops.size()-1; i>=0; i--) {
      Function op = (Function)ops.get(i);
      op.undo();
    }
  }

  /** Redo all of the Functions but begin in FIFO order **/
  public void redo() {
    for(int i=0; i<ops.size(); i++) {
      ((Function)ops.get(i)).redo();
    }
  }

}
