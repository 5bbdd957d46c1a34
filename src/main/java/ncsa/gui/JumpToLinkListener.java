/*
 * Follows activated hyperlinks by loading their target into the given viewer; other link events
 * are ignored.
 */
package ncsa.gui;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Shows the page of an activated link in a viewer.
 */
public class JumpToLinkListener implements HyperlinkListener {

    private HTMLViewer viewer;

    public JumpToLinkListener(HTMLViewer viewer) {
        this.viewer = viewer;
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
            return;
        try {
            viewer.setURL(e.getURL());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
