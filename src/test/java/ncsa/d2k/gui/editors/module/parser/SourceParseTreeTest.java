/*
 * Tests SourceParseTree's location of module parts by their 1-based line and column spans. It also
 * tests that the tree returns null for non-Java files and for source that does not parse. `LINES`
 * packs comments, string and char literals, an array initializer and an inner class with braces
 * that a plain brace count would misread. The static helpers are shared with ModuleRADFrameTest.
 */
package ncsa.d2k.gui.editors.module.parser;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SourceParseTreeTest {
    /** A module source holding the constructs the parser must get past. */
    public static final String[] LINES = {
        "package a.b.c;",
        "",
        "import java.util.*;",
        "import ncsa.d2k.core.modules.ComputeModule;",
        "/* braces in a comment: { */",
        "public final class Sample extends ncsa.d2k.core.modules.ComputeModule implements java.io.Serializable, Cloneable {",
        "\tprivate int count = 3; // }",
        "\tString open = \"{\", close = \"}\";",
        "\tchar brace = '{', quote = '\\'';",
        "\tint[] list = {1, 2};",
        "\tpublic Sample() { count = 0; }",
        "\tstatic class Inner { void run() { } }",
        "\tpublic String[] getInputTypes() { return new String[] {\"java.lang.Object\"}; }",
        "\tpublic String[] getOutputTypes() { return null; }",
        "\tprotected void add(final int amount, String[] names) throws Exception { count += amount; }",
        "\tpublic void doit() throws Exception {",
        "\t\tif (count > 0) {",
        "\t\t\tpushOutput(\"}\" + '}', 0);",
        "\t\t}",
        "\t}",
        "}"};

    @TempDir
    File dir;

    public static String source() {
        // Joins with newlines and adds a final newline, so line N of the file is `LINES[N - 1]`.
        return String.join("\n", LINES) + "\n";
    }

    public static int col(int line, String text) {
        return LINES[line - 1].indexOf(text) + 1;
    }

    /** Checks the construct and the line and column of its start and end. */
    public static void check(SourceParseTree.ConstructLocation l, Object construct, int... span) {
        assertEquals(construct, l.getConstruct());
        // The span order is start line, start column, end line, end column.
        assertArrayEquals(span, new int[] {l.getStartLine(), l.getStartColumn(), l.getEndLine(), l.getEndColumn()});
    }

    public static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        // Writes each char as one byte, so the columns `col` computes match the parser's.
        Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
        return f;
    }

    @Test
    void locatesTheModuleParts() throws Exception {
        SourceParseTree t = SourceParseTree.create(write(dir, "Sample.java", source()).getPath());
        // End columns point just past the construct: `a.b.c` covers columns 9 to 13, so 14 is the
        // column of the `;`.
        check(t.getPackage(), "a.b.c", 1, 9, 1, 14);
        // The imports span starts at column 1 of the first import. It ends just past the last `;`:
        // 7 chars of `import ` plus 35 of the name put the `;` at 43, hence 44.
        check(t.getImports(), Arrays.asList("java.util.*", "ncsa.d2k.core.modules.ComputeModule"), 3, 1, 4, 44);
        check(t.getClassName(), "Sample", 6, col(6, "Sample"), 6, col(6, " extends"));
        check(t.getExtends(), "ncsa.d2k.core.modules.ComputeModule", 6, col(6, "ncsa"), 6, col(6, " implements"));
        check(t.getImplements(), Arrays.asList("java.io.Serializable", "Cloneable"),
            6, col(6, "implements"), 6, col(6, " {"));
        // For a method body the end is the column of the closing brace itself: `\t}` puts it at
        // column 2.
        check(t.getMethodBody("doit"), "doit", 16, col(16, "{"), 20, 2);
        // `final` is passed over and the first parameter's name is returned.
        assertEquals("amount", t.getMethodBody("add").getParamName());
        assertEquals(21, t.getCloseClassBlockLine());
        SourceParseTree one = SourceParseTree.create(write(dir, "One.java", source().replace("a.b.c", "demo")).getPath());
        // A shorter package name moves the end column: 9 + 4 = 13.
        check(one.getPackage(), "demo", 1, 9, 1, 13);
        SourceParseTree shape = SourceParseTree.create(write(dir, "Shape.java", "interface Shape { void draw(); }").getPath());
        // A file declaring only an interface has no class name, superclass or implements list, so
        // each getter returns null.
        assertNull(shape.getClassName());
        assertNull(shape.getExtends());
        assertNull(shape.getImplements());
    }

    @Test
    void rejectsOtherFilesAndBadSource() throws Exception {
        // A non-`.java` name is rejected before any parsing.
        assertNull(SourceParseTree.doFile(write(dir, "Sample.txt", source())));
        String noClose = source().substring(0, source().lastIndexOf('}'));
        assertNull(SourceParseTree.create(write(dir, "NoClose.java", noClose).getPath()));
        // Removing a quote leaves an unterminated char literal, which must fail the parse rather
        // than confuse the brace matching.
        String badChar = source().replace("'{', quote", "'{, quote");
        assertNull(SourceParseTree.create(write(dir, "BadChar.java", badChar).getPath()));
    }
}
