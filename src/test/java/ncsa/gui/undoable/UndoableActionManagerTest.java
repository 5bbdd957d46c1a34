/*
 * Tests UndoableActionManager through its undo and redo menu items. The items are enabled or
 * disabled as actions are recorded, undone and redone. An AggregateFunction is undone and redone
 * as one step, and a new action after an undo clears the redo history.
 */
package ncsa.gui.undoable;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

class UndoableActionManagerTest {

    static class Add extends Function {
        ArrayList list; String item;
        Add(UndoableActionManager m, ArrayList list, String item) { super(m); this.list = list; this.item = item; }
        /**
         * Adds the item and then calls `super.doit()`, which records the action with the manager
         * given to the constructor.
         */
        public void doit() { list.add(item); super.doit(); }
        public void undo() { list.remove(item); }
        public void redo() { list.add(item); }
    }

    static void click(UndoableActionManager m, JMenuItem item) {
        assertTrue(item.isEnabled());
        // The manager tells undo from redo by the event's source item; `click` first asserts that
        // the item is enabled.
        m.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, ""));
    }

    @Test
    void undoAndRedoThroughTheMenuItems() {
        UndoableActionManager m = new UndoableActionManager();
        JMenuItem undo = new JMenuItem("Undo"), redo = new JMenuItem("Redo");
        m.setUndoMenuItem(undo);
        m.setRedoMenuItem(redo);
        assertFalse(undo.isEnabled());
        assertFalse(redo.isEnabled());

        ArrayList list = new ArrayList();
        new Add(m, list, "a").doit();
        AggregateFunction both = new AggregateFunction(m);
        // The inner actions get a null manager so they are not recorded one by one. The items are
        // added by hand because the expected `[a, b, c]` shows that the aggregate's `doit` does
        // not add them again.
        both.ops.add(new Add(null, list, "b"));
        both.ops.add(new Add(null, list, "c"));
        list.add("b");
        list.add("c");
        both.doit();
        assertEquals("[a, b, c]", list.toString());

        // The first undo takes back both `b` and `c` as one step.
        click(m, undo);
        assertEquals("[a]", list.toString());
        click(m, undo);
        assertEquals("[]", list.toString());
        assertFalse(undo.isEnabled());
        click(m, redo);
        click(m, redo);
        assertEquals("[a, b, c]", list.toString());
        assertFalse(redo.isEnabled());

        // a new action after an undo drops what could have been redone
        click(m, undo);
        new Add(m, list, "d").doit();
        assertEquals("[a, d]", list.toString());
        assertFalse(redo.isEnabled());
        click(m, undo);
        click(m, undo);
        assertEquals("[]", list.toString());
    }
}
