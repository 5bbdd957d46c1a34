/*
 * Tests the module editor frame from start to finish. It loads a Java source into its text fields,
 * writes edited fields back into the file, and opens a window showing the parse tree. The sample
 * source and the helpers `write`, `col` and `check` come from SourceParseTreeTest's static
 * members, and each test writes its files into a JUnit temporary directory. A save is checked two
 * ways: against the exact expected file text, and by parsing the saved file again with
 * SourceParseTree.
 */
package ncsa.d2k.gui.editors.module;

import static org.junit.jupiter.api.Assertions.*;
import static ncsa.d2k.gui.editors.module.parser.SourceParseTreeTest.*;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import antlr.debug.misc.ASTFrame;
import ncsa.d2k.gui.editors.module.parser.SourceParseTree;

class ModuleRADFrameTest {
    @TempDir
    File dir;

    /**
     * Decodes as ISO-8859-1, the same charset `write` uses, so each byte maps to one char and file
     * text round-trips exactly.
     */
    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
    }

    @Test
    void savesTheEditedPartsOfASource() throws Exception {
        File f = write(dir, "Sample.java", source());
        ModuleRADFrame frame = new ModuleRADFrame(false, f.getPath(), null);
        assertEquals("a.b.c", frame.packageField.getText());
        assertEquals("java.util.*\nncsa.d2k.core.modules.ComputeModule", frame.importsArea.getText());
        assertEquals("Sample", frame.classField.getText());
        assertEquals("ncsa.d2k.core.modules.ComputeModule", frame.superField.getText());
        assertEquals("java.io.Serializable, Cloneable", frame.implementsField.getText());
        String body = "\n\t\tif (count > 0) {\n\t\t\tpushOutput(\"}\" + '}', 0);\n\t\t}\n\t";
        assertEquals(body, frame.doitArea.getText());

        String newBody = " pushOutput(\"{\", 0); ";
        frame.superField.setText("DataPrepModule");
        frame.doitArea.setText(newBody);
        frame.saveButton.doClick();
        // Only the `doit` body and the extends clause may differ; every other byte of the file
        // must be left as it was.
        assertEquals(source().replace(body, newBody).replace("extends ncsa.d2k.core.modules.ComputeModule",
            "extends DataPrepModule"), read(f));
        SourceParseTree t = SourceParseTree.create(f.getPath());
        assertEquals("DataPrepModule", t.getExtends().getConstruct());
        int open = col(16, "{");
        check(t.getMethodBody("doit"), "doit", 16, open, 16, open + 1 + newBody.length());

        frame.treeButton.doClick();
        Frame shown = null;
        // Picks the visible ASTFrame the tree button opened; it is disposed afterwards so the
        // window does not outlive the test.
        for (Frame w : Frame.getFrames())
            if (w instanceof ASTFrame && w.isVisible())
                shown = w;
        assertNotNull(shown);
        shown.dispose();
    }

    @Test
    void savesANewModuleFromTheSkeleton() throws Exception {
        // With no path the frame starts from a skeleton. Setting only the class name and
        // implements still yields `extends ComputeModule`, so that superclass comes from the
        // skeleton.
        ModuleRADFrame frame = new ModuleRADFrame(false, null);
        frame.classField.setText("Doubler");
        frame.implementsField.setText("java.io.Serializable");
        File f = new File(dir, "Doubler.java");
        frame.save(f);
        SourceParseTree t = SourceParseTree.create(f.getPath());
        assertEquals("Doubler", t.getClassName().getConstruct());
        assertEquals("ComputeModule", t.getExtends().getConstruct());
        assertEquals(Arrays.asList("java.io.Serializable"), t.getImplements().getConstruct());
    }

    @Test
    void savesAClassWithoutSuperclass() throws Exception {
        File f = write(dir, "Plain.java", "public class Plain {\n}\n");
        ModuleRADFrame frame = new ModuleRADFrame(false, f.getPath(), null);
        // A class with no extends clause leaves the field empty; saving then inserts the
        // implements clause right before the class brace.
        assertEquals("", frame.superField.getText());
        frame.implementsField.setText("java.io.Serializable");
        frame.save(f);
        assertEquals("public class Plain implements java.io.Serializable {\n}\n", read(f));
    }

    @Test
    void refusesSourceThatDoesNotParse() throws Exception {
        // Dropping the class name makes the source unparsable, so the constructor must throw.
        File bad = write(dir, "Bad.java", source().replace("class Sample", "class"));
        try {
            new ModuleRADFrame(false, bad.getPath(), null);
            fail();
        } catch (Exception e) {
        }
        File f = write(dir, "Sample.java", source());
        ModuleRADFrame frame = new ModuleRADFrame(false, f.getPath(), null);
        // An unbalanced body must make save throw, and the file must keep its old text, as checked
        // at the end.
        frame.doitArea.setText(" { ");
        try {
            frame.save(f);
            fail();
        } catch (Exception e) {
        }
        assertEquals(source(), read(f));
    }
}
