package ncsa.d2k.gui.listeners;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * A canvas component that gives the listener handling a drag that starts on it.
 */
public interface Provider {
	/**
	 * @param e the first drag event
	 * @param pressed where the mouse was pressed, in canvas coordinates
	 * @throws Exception if the drag can not be done; its message is shown
	 */
	public MouseListener getMouseListener(MouseEvent e, Point pressed) throws Exception;
}
