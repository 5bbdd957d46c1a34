/*
 * Tests the HTML viewer on the local manual. It loads a page, follows a hyperlink event to the FAQ
 * and expects IOException for a missing page. Pages can finish loading after the call returns, so
 * `waitFor` polls the text until an expected phrase appears.
 */
package ncsa.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AbstractDocument;

import org.junit.jupiter.api.Test;

class HTMLViewerTest {

    static String text(HTMLViewer v) {
        // The text is read under the document's read lock so a load running at the same time
        // cannot change the document mid-read.
        AbstractDocument d = (AbstractDocument) v.editorPane.getDocument();
        d.readLock();
        try {
            return v.editorPane.getText();
        } finally {
            d.readUnlock();
        }
    }

    static void waitFor(HTMLViewer v, String text) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds, before the final assertion reports
        // the missing text.
        for (int i = 0; i < 100 && !text(v).contains(text); i++)
            Thread.sleep(20);
        assertTrue(text(v).contains(text), text);
    }

    @Test
    void showsTheManualAndFollowsALinkFromTheContents() throws Exception {
        String base = new File("doc/manual/").toURI().toURL().toString();
        HTMLViewer viewer = new HTMLViewer(base), toc = new HTMLViewer(base);
        viewer.setURL(new URL(base + "dataMining.html"));
        waitFor(viewer, "Itineraries");
        // The event comes from the contents viewer, yet the listener built on `viewer` is what
        // must show the linked page.
        new JumpToLinkListener(viewer).hyperlinkUpdate(new HyperlinkEvent(toc.editorPane,
                HyperlinkEvent.EventType.ACTIVATED, new File("doc/faq/faq.html").toURI().toURL()));
        waitFor(viewer, "Frequently asked");
        assertThrows(IOException.class, () -> viewer.setURL(new URL(base + "missing.html")));
    }
}
