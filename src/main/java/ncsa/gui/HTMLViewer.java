package ncsa.gui;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows HTML pages, such as the help pages, in a scrolling pane.
 */
public class HTMLViewer extends JPanel {

    /** The pane showing the page. */
    public JEditorPane editorPane = new JEditorPane();

    /**
     * @param base the folder the pages are in.
     */
    public HTMLViewer(String base) {
        super(new BorderLayout());
        editorPane.setContentType("text/html");
        editorPane.setEditable(false);
        add(new JScrollPane(editorPane), BorderLayout.CENTER);
    }

    /** Show the page at the given address. */
    public void setURL(URL url) throws IOException {
        url.openStream().close();
        editorPane.setPage(url);
    }
}
