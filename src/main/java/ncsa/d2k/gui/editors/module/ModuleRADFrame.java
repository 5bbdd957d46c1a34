package ncsa.d2k.gui.editors.module;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import ncsa.d2k.core.D2KErrorHandler;
import ncsa.d2k.gui.JD2KFrame;
import ncsa.d2k.gui.editors.module.parser.SourceParseTree;
import ncsa.d2k.preferences.UserPreferences;

/**
 * Edits the source of a module: its package, imports, class name,
 * superclass, implemented interfaces and the body of its doit method. Each
 * part is written back into the file at the place the parser found it.
 */
public class ModuleRADFrame extends JD2KFrame {
	/** The source a new module starts from. */
	static final String SKELETON =
		"package ncsa.d2k.modules.user;\n\n"
		+ "import ncsa.d2k.core.modules.*;\n\n"
		+ "public class NewModule extends ComputeModule {\n\n"
		+ "\tpublic String[] getInputTypes() {\n"
		+ "\t\treturn new String[] {\"java.lang.Object\"};\n"
		+ "\t}\n\n"
		+ "\tpublic String[] getOutputTypes() {\n"
		+ "\t\treturn new String[] {\"java.lang.Object\"};\n"
		+ "\t}\n\n"
		+ "\tpublic void doit() throws Exception {\n"
		+ "\t\tpushOutput(pullInput(0), 0);\n"
		+ "\t}\n"
		+ "}\n";

	/** The files are read and written a byte per character, as the lexer reads them. */
	static final String CHARSET = "ISO-8859-1";

	JTextField packageField = new JTextField();
	JTextField classField = new JTextField();
	JTextField superField = new JTextField();
	JTextField implementsField = new JTextField();
	JTextArea importsArea = new JTextArea(4, 50);
	JTextArea doitArea = new JTextArea(14, 50);
	JButton saveButton = new JButton("Save");
	JButton treeButton = new JButton("Show Parse Tree");

	/** The file edited; null until a new module is saved. */
	File file;
	/** The source as last parsed, and where its parts are. */
	String source;
	SourceParseTree tree;
	SourceParseTree.ConstructLocation pkg, imports, cls, sup, impl, doit;

	/**
	 * Edits a new module made from the skeleton.
	 * @param standalone true to end the program when the frame closes
	 * @param loader the loader of the module classes (editing needs no classes)
	 */
	public ModuleRADFrame(boolean standalone, ClassLoader loader) {
		super("New Module");
		layOut(standalone);
		try {
			// The skeleton is fixed, so a failure to parse it is a program error and is not
			// declared.
			load("NewModule.java", SKELETON);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Edits a module source file.
	 * @param standalone true to end the program when the frame closes
	 * @param sourcePath the Java source file
	 * @param loader the loader of the module classes (editing needs no classes)
	 * @throws Exception if the file cannot be read or parsed
	 */
	public ModuleRADFrame(boolean standalone, String sourcePath, ClassLoader loader) throws Exception {
		super("Module " + sourcePath);
		layOut(standalone);
		file = new File(sourcePath);
		// ISO-8859-1 maps each byte to one char, so offsets taken here match the lexer's columns,
		// and saving writes back the same bytes.
		load(file.getName(), new String(Files.readAllBytes(file.toPath()), CHARSET));
	}

	private void layOut(boolean standalone) {
		setDefaultCloseOperation(standalone ? EXIT_ON_CLOSE : DISPOSE_ON_CLOSE);
		JPanel labels = new JPanel(new GridLayout(0, 1));
		JPanel fields = new JPanel(new GridLayout(0, 1));
		String[] names = {"Package ", "Class name ", "Superclass ", "Implements "};
		JTextField[] texts = {packageField, classField, superField, implementsField};
		for (int i = 0; i < texts.length; i++) {
			labels.add(new JLabel(names[i]));
			fields.add(texts[i]);
		}
		JPanel top = new JPanel(new BorderLayout());
		top.add(labels, BorderLayout.WEST);
		top.add(fields, BorderLayout.CENTER);
		top.add(titled(importsArea, "Imports, one a line"), BorderLayout.SOUTH);
		doitArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		doitArea.setTabSize(4);
		JPanel buttons = new JPanel(new FlowLayout());
		buttons.add(saveButton);
		buttons.add(treeButton);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(titled(doitArea, "Body of doit()"), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File f = file;
				if (f == null) {
					JFileChooser chooser = new JFileChooser(UserPreferences.thisPreference.getSourcePath());
					chooser.setDialogTitle("Save module source");
					// The suggested file name comes from the class name field, such as
					// "NewModule.java".
					chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), classField.getText().trim() + ".java"));
					if (chooser.showSaveDialog(ModuleRADFrame.this) != JFileChooser.APPROVE_OPTION)
						return;
					f = chooser.getSelectedFile();
				}
				try {
					save(f);
				} catch (Exception ex) {
					D2KErrorHandler.showDialog(ex, "Module not saved");
				}
			}
		});
		treeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tree.doTreeAction();
			}
		});
		pack();
	}

	private static JComponent titled(JTextArea area, String title) {
		JScrollPane pane = new JScrollPane(area);
		pane.setBorder(BorderFactory.createTitledBorder(title));
		return pane;
	}

	/**
	 * Parses the source and shows its parts.
	 */
	private void load(String name, String text) throws Exception {
		// Parsed before any field is changed, so a parse error leaves the previous source and
		// places as they were.
		tree = SourceParseTree.parseFile(name, new ByteArrayInputStream(text.getBytes(CHARSET)));
		source = text;
		pkg = tree.getPackage();
		imports = tree.getImports();
		cls = tree.getClassName();
		sup = tree.getExtends();
		impl = tree.getImplements();
		doit = tree.getMethodBody("doit");
		showPart(packageField, pkg, "");
		showPart(importsArea, imports, "\n");
		showPart(classField, cls, "");
		showPart(superField, sup, "");
		showPart(implementsField, impl, ", ");
		// Editable even with no implements clause, since save() can add one.
		implementsField.setEditable(true);
		// Takes the text between the start and end places, leaving out the characters at both.
		// save() uses the same bounds, so the body round-trips.
		doitArea.setText(doit == null ? "" : text.substring(offset(text, doit.getStartLine(), doit.getStartColumn() + 1),
			offset(text, doit.getEndLine(), doit.getEndColumn())));
		doitArea.setEditable(doit != null);
		doitArea.setCaretPosition(0);
	}

	/** Shows a part in its field; a part that is a list is joined with the separator. */
	private static void showPart(JTextComponent field, SourceParseTree.ConstructLocation loc, String separator) {
		// A part the parser did not find is blank and read-only, and save() leaves it alone.
		field.setEditable(loc != null);
		if (loc == null) {
			field.setText("");
		} else if (loc.getConstruct() instanceof ArrayList) {
			StringBuffer b = new StringBuffer();
			ArrayList list = (ArrayList) loc.getConstruct();
			for (int i = 0; i < list.size(); i++)
				b.append(i == 0 ? "" : separator).append(list.get(i));
			field.setText(b.toString());
		} else {
			field.setText((String) loc.getConstruct());
		}
	}

	/**
	 * Writes the edited parts into the source at their places and saves it to
	 * the file. The parts are replaced from the end of the file backwards, so the
	 * places of the earlier ones stay right. A source that no longer parses is
	 * not saved.
	 */
	void save(File f) throws Exception {
		StringBuffer b = new StringBuffer(source);
		if (doit != null)
			replace(b, doit.getStartLine(), doit.getStartColumn() + 1, doit.getEndLine(), doit.getEndColumn(), doitArea.getText());
		String interfaces = implementsField.getText().trim();
		// With no implements clause, " implements X" goes in at the end place of the superclass,
		// or of the class name when there is no superclass.
		SourceParseTree.ConstructLocation last = sup != null ? sup : cls;
		if (impl != null)
			replace(b, impl, interfaces.length() == 0 ? "" : "implements " + interfaces);
		else if (interfaces.length() > 0)
			replace(b, last.getEndLine(), last.getEndColumn(), last.getEndLine(), last.getEndColumn(), " implements " + interfaces);
		if (sup != null)
			replace(b, sup, superField.getText().trim());
		if (cls != null)
			replace(b, cls, classField.getText().trim());
		if (imports != null) {
			StringBuffer lines = new StringBuffer();
			// Split on any whitespace, so "java.util.*  java.io.File" gives two lines, "import
			// java.util.*;" and "import java.io.File;". An empty area removes all the imports.
			String[] names = importsArea.getText().trim().split("\\s+");
			for (int i = 0; i < names.length; i++)
				if (names[i].length() > 0)
					lines.append(i == 0 ? "" : "\n").append("import ").append(names[i]).append(';');
			// From column 1 of the first import line, so whole lines are replaced, indentation
			// included.
			replace(b, imports.getStartLine(), 1, imports.getEndLine(), imports.getEndColumn(), lines.toString());
		}
		if (pkg != null)
			replace(b, pkg, packageField.getText().trim());
		// The new text is parsed before anything is written; a parse error throws here, so the
		// file and the editor keep their old state.
		load(f.getName(), b.toString());
		file = f;
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(source.getBytes(CHARSET));
		} finally {
			out.close();
		}
		setTitle("Module " + f.getPath());
	}

	private static void replace(StringBuffer b, SourceParseTree.ConstructLocation loc, String text) {
		replace(b, loc.getStartLine(), loc.getStartColumn(), loc.getEndLine(), loc.getEndColumn(), text);
	}

	/** Replaces the text from one place up to another; lines and columns count from 1. */
	private static void replace(StringBuffer b, int line1, int col1, int line2, int col2, String text) {
		// Both offsets are taken from the text before this replacement.
		String s = b.toString();
		b.replace(offset(s, line1, col1), offset(s, line2, col2), text);
	}

	private static int offset(String s, int line, int col) {
		int i = 0;
		for (int n = 1; n < line; n++)
			i = s.indexOf('\n', i) + 1;
		return i + col - 1;
	}
}
