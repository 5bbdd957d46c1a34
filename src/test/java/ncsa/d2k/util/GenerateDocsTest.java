/*
 * Compiles a module class into the configured modules directory and runs GenerateDocs over the
 * reloaded module classes. It then checks the HTML pages written to the `docs` folder beside the
 * modules directory.
 */
package ncsa.d2k.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

import ncsa.d2k.classloader.ModulesClassLoader;
import ncsa.d2k.preferences.UserPreferences;

class GenerateDocsTest {

    @Test
    void publishWritesAPagePerModuleClassAndAnIndex() throws Exception {
        File mods = new File(UserPreferences.thisPreference.getModulesPath());
        File src = new File(Files.createTempDirectory("src").toFile(), "DocMod.java");
        // One source holds a public concrete module and a package-private abstract one, so a
        // single compile yields both kinds.
        Files.write(src.toPath(), ("public class DocMod extends ncsa.d2k.core.modules.ComputeModule {"
                + "public String getModuleInfo() { return \"Adds one.\"; }"
                + "public String[] getInputTypes() { return new String[] {\"java.lang.Integer\"}; }"
                + "public String[] getOutputTypes() { return new String[] {\"java.lang.Long\"}; }"
                + "public void doit() {} }"
                + "abstract class AbsMod extends ncsa.d2k.core.modules.ComputeModule {}").getBytes());
        // The test's own class path lets the compiler resolve ComputeModule; 0 means the compile
        // succeeded.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", mods.getPath(),
                "-cp", System.getProperty("java.class.path"), src.getPath()));
        new GenerateDocs(ModulesClassLoader.reload());
        File docs = new File(mods.getParentFile(), "docs");
        String page = new String(Files.readAllBytes(new File(docs, "DocMod.html").toPath()));
        assertTrue(page.contains("Adds one.") && page.contains("java.lang.Integer") && page.contains("java.lang.Long"), page);
        assertTrue(new String(Files.readAllBytes(new File(docs, "index.html").toPath())).contains("href=\"DocMod.html\""));
        // Only the concrete class gets a page.
        assertFalse(new File(docs, "AbsMod.html").exists());
    }
}
