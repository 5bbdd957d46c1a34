/*
 * Tests the module, type, itinerary and model trees. Each is built, then reloaded after files are
 * added or deleted. `compile` writes small module sources into the temporary directory and
 * compiles them. `classes` loads those classes through RootClassLoader, and `names` flattens a
 * tree into a string for comparison. The reload tests also check that a node whose class or file
 * is still found keeps its identity.
 */
package ncsa.d2k.test.tree;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ncsa.d2k.preferences.UserPreferences;

class TreeTest {

	@TempDir
	File dir;

	/** Compile modules "pkg.Name Kind [abstract]" into dir/modules. */
	void compile(String[] specs) throws Exception {
		// The first four slots hold the compiler options; the source paths fill the slots from
		// index 4 on.
		String[] args = new String[specs.length + 4];
		args[0] = "-d";
		args[1] = new File(dir, "modules").getPath();
		args[2] = "-cp";
		args[3] = "target/classes";
		for (int i = 0; i < specs.length; i++) {
			// Splitting on dot or space turns `"p2.Abs Compute abstract"` into package `p2`, class
			// `Abs`, kind `Compute` and a fourth part. That fourth part makes the class abstract,
			// and the class extends `ncsa.d2k.core.modules.ComputeModule`.
			String[] s = specs[i].split("[. ]");
			File f = new File(dir, s[1] + ".java");
			FileWriter w = new FileWriter(f);
			w.write("package treetest." + s[0] + "; public " + (s.length > 3 ? "abstract " : "")
				+ "class " + s[1] + " extends ncsa.d2k.core.modules." + s[2] + "Module {"
				+ "public String[] getInputTypes() { return null; }"
				+ "public String[] getOutputTypes() { return null; }"
				+ "public void doit() {} public java.awt.Component getUserView() { return null; } }");
			w.close();
			args[i + 4] = f.getPath();
		}
		// The system compiler returns 0 only if every source compiled.
		assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
	}

	void delete(String cls) {
		// Maps `"p1.Beta"` to `modules/treetest/p1/Beta.class`; the assertion fails if the file
		// was not there.
		assertTrue(new File(dir, "modules/treetest/" + cls.replace('.', '/') + ".class").delete());
	}

	/** The module classes under dir/modules, loaded as TestMain loads them. */
	Enumeration classes() {
		UserPreferences p = UserPreferences.thisPreference;
		String old = p.get("modules", null);
		// The modules path is pointed at the temporary directory only while the loader
		// initializes. The `finally` restores the previous value even if initialization throws.
		p.setModulesPath(new File(dir, "modules").getPath());
		try {
			RootClassLoader.initialize();
		} finally {
			p.set("modules", old);
		}
		return ((ModuleClassLoader)RootClassLoader.classLoader).getAllClassesEnumeration();
	}

	/** @return the tree as "a(b,c),d". */
	static String names(TreeNode n) {
		String s = "";
		for (int i = 0; i < n.getChildCount(); i++) {
			TreeNode c = n.getChildAt(i);
			// Renders each child by its `toString` and puts its subtree in parentheses, for
			// example `treetest.p1(Alpha,Beta)`.
			s += (i > 0 ? "," : "") + c + (c.getChildCount() > 0 ? "(" + names(c) + ")" : "");
		}
		return s;
	}

	static String names(SortedTree t) {
		return names((TreeNode)t.getModel().getRoot());
	}

	static TreeNode child(SortedTree t, int i) {
		return ((TreeNode)t.getModel().getRoot()).getChildAt(i);
	}

	@Test
	void moduleTreeGroupsByPackageAndReloadKeepsNodesOfClassesFoundByName() throws Exception {
		compile(new String[] {"p2.Zed Compute", "p1.Beta Input", "p1.Alpha Output", "p2.Gone Input"});
		ModuleTree mt = ModuleTree.load(classes());
		assertEquals("treetest.p1(Alpha,Beta),treetest.p2(Gone,Zed)", names(mt));
		// The package node at index 1 is `treetest.p2`, and its child at index 1 is `Zed`.
		ModuleTreeNode zed = (ModuleTreeNode)child(mt, 1).getChildAt(1);
		Class old = (Class)zed.getUserObject();

		compile(new String[] {"p1.Added Compute"});
		delete("p2.Gone");
		delete("p1.Beta");
		mt.reload(classes());
		assertEquals("treetest.p1(Added,Alpha),treetest.p2(Zed)", names(mt));
		// After the reload the same node object stands for Zed, but it now holds the class object
		// from the new loader.
		assertSame(zed, child(mt, 1).getChildAt(0));
		assertNotSame(old, zed.getUserObject());
		delete("p2.Zed");
		mt.reload(classes());
		assertEquals("treetest.p1(Added,Alpha)", names(mt));
	}

	@Test
	void typeTreePutsEachKindInItsGroupAndDropsEmptyGroups() throws Exception {
		compile(new String[] {"p1.Comp Compute", "p1.In Input", "p1.Out Output", "p1.Prep DataPrep",
			"p2.Ui UI", "p2.View View", "p2.Vis Vis", "p2.Vis2 Vis", "p2.Abs Compute abstract",
			"p2.Mod Model"});
		ModuleTree tt = TypeTree.load(classes());
		// The abstract `Abs` and the Model module appear in no group, and groups and their members
		// come out in sorted order.
		assertEquals("Compute Modules(Comp),Data Prep Modules(Prep),Input Modules(In),"
			+ "Output Modules(Out),UI Modules(Ui),View Modules(View),Vis Modules(Vis,Vis2)", names(tt));

		delete("p2.View");
		delete("p2.Vis");
		tt.reload(classes());
		// The View group loses its only class and is dropped; the Vis group keeps `Vis2`.
		assertEquals("Compute Modules(Comp),Data Prep Modules(Prep),Input Modules(In),"
			+ "Output Modules(Out),UI Modules(Ui),Vis Modules(Vis2)", names(tt));
	}

	@Test
	void fileTreesShowFoldersAndAcceptedFilesByName() throws Exception {
		String[] files = {"b.zip", "A.itn", "c.txt", "sub/x.itn", "sub/notes", "models/m.mdl", "models/v.vis"};
		for (int i = 0; i < files.length; i++) {
			new File(dir, files[i]).getParentFile().mkdirs();
			new File(dir, files[i]).createNewFile();
		}
		ItineraryTree it = (ItineraryTree)ItineraryTree.load(dir);
		// `c.txt`, `sub/notes` and `models/v.vis` are not shown, while folders are shown even when
		// they hold no accepted file. The order puts `A.itn` before `b.zip`.
		assertEquals("A.itn,b.zip,models,sub(x.itn)", names(it));
		TreeNode sub = child(it, 3);

		new File(dir, "A.itn").delete();
		new File(dir, "sub/w.zip").createNewFile();
		it.reload();
		assertEquals("b.zip,models,sub(w.zip,x.itn)", names(it));
		// `sub` keeps its node object and moves from index 3 to 2 once `A.itn` is gone.
		assertSame(sub, child(it, 2));

		ModelTree mt = (ModelTree)ModelTree.load(new File(dir, "models"));
		// The file is added by path alone, and a folder node `blah` is created for it.
		mt.addNode(new File(dir, "models/blah/mm4.mdl"));
		assertEquals("blah(mm4.mdl),m.mdl", names(mt));
	}
}
