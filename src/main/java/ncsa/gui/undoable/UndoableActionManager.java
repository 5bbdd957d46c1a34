package ncsa.gui.undoable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenuItem;

/**
 * Defines an interface and collection of methods that make
 * objects undoable. You could use a GUI to populate
 * the UndoableActionManagers stack as follows.
 *
 * First, add the manager as a UndoableActionListener
 * to the GUI objects as follows:<br>
 * <code>
 * guiThing.addUndoableActionListener(manager);
 * </code><br>
 * Whenever the stack changes the UndoableActionManger
 * object will get undoableActionPerformed 
 * which in turn adds a new element.
 *
 * Then you wire in the undo and redo menu items like
 * this:<br><code>
 * manager.setUndoMenuItem(someMenuItem);
 * manager.setRedoMenuItem(someOtherMenuItem);
 * </code><br>
 * Sometimes changes to data (such as a global
 * parameter change) have no immediate consequence but
 * cannot be easily undone. This is further complicated
 * by the use of undoable actions - if a user makes
 * a change then undoes it, then does something else
 * that really changes things the change cannot be undone.
 * To eliminate the possibility of unpredicatable
 * results clear the stack.
 *
 **/

public class UndoableActionManager implements UndoableActionListener,  
                                              ActionListener {

  /**
   * Entries below stackIndex are undoable, and the rest are redoable.
   */
  Vector actions = new Vector();
  private int stackIndex=0;

  private JMenuItem undoMenuItem = null;
  private JMenuItem redoMenuItem = null;
  
  public void undoableActionPerformed(UndoableActionEvent uae) {
    // Discards the redo side before pushing. With A, B, C and stackIndex 1, a new action D commits
    // C and B, leaving A, D with stackIndex 2.
    commit();
    actions.add(uae.getUndoable());
    stackIndex++;
    // Normal user action over-rides sneak
    if(redoMenuItem != null) 
      redoMenuItem.setEnabled(false);
    if(undoMenuItem != null) 
      undoMenuItem.setEnabled(true);
  }

  /** Removes all elements on the stack that are at or
      beyond the index **/
  public final synchronized void commit() {
    for(int i=actions.size()-1;i>=stackIndex;i--) {
      Undoable undo = (Undoable)actions.elementAt(i);
      // Each dropped entry is committed so it can release what it holds.
      undo.commit();
      actions.removeElementAt(i);
    }
  }

  // ----------------------------------------
  // Undo and redo methods - put them on the
  // edit menu.
  // ----------------------------------------

  public void setUndoMenuItem(JMenuItem umi) {
    undoMenuItem = umi;
    // The enabled state comes from the current stack, so a menu item can be attached after actions
    // were recorded.
    if(stackIndex > 0)
      umi.setEnabled(true);
    else 
      umi.setEnabled(false);
    umi.addActionListener(this);
  }

  public void setRedoMenuItem(JMenuItem umi) {
    redoMenuItem = umi;
    if(stackIndex < actions.size()) 
      umi.setEnabled(true);
    else 
      umi.setEnabled(false);
    umi.addActionListener(this);
  }

  public void actionPerformed(ActionEvent ae) {
    if(ae.getSource() == undoMenuItem) {
      // Relies on the undo item being disabled at stackIndex 0, since the index is decremented
      // before the read.
      Undoable undoThis = (Undoable) actions.elementAt(--stackIndex);
      undoThis.undo();
      if(stackIndex == 0)
	undoMenuItem.setEnabled(false);
      if(redoMenuItem != null)
	redoMenuItem.setEnabled(true);
    }
    else if(ae.getSource() == redoMenuItem) {
      // Relies on the redo item being disabled once stackIndex equals the stack size.
      Undoable undoThis = (Undoable) actions.elementAt(stackIndex);
      undoThis.redo();
      stackIndex++;
      if(stackIndex == actions.size()) 
	redoMenuItem.setEnabled(false);
      if(undoMenuItem != null)
	undoMenuItem.setEnabled(true);
    }
  }

}
