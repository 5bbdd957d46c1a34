package ncsa.d2k.gui.jumpupicons;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;

import ncsa.d2k.core.D2KErrorHandler;
import ncsa.d2k.gui.JD2KFrame;
import ncsa.d2k.gui.app.ActionableFrame;
import ncsa.d2k.util.Utilities;

/**
 * The icon of a model or a visualization a run made; a click on it offers to
 * open, save or delete it.
 */
public abstract class ModelsIcon extends JButton implements ActionListener {

	protected ActionableFrame frame;
	/** The temporary file holding the model or visualization. */
	protected String id;
	private JPopupMenu menu = new JPopupMenu();

	public ModelsIcon(ActionableFrame frame, String name, String id) {
		super(name);
		this.frame = frame;
		this.id = id;
		String[] items = {"Open", "Save", "Delete"};
		for (int i = 0; i < 3; i++)
			menu.add(items[i]).addActionListener(this);
		addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		String c = e.getActionCommand();
		if (e.getSource() == this)
			menu.show(this, 0, getHeight());
		else if (c.equals("Open"))
			open();
		else if (c.equals("Save"))
			save();
		else
			delete();
	}

	protected abstract void open();

	protected abstract void save();

	protected abstract void delete();

	/**
	 * Copy a file to a file the user chooses in a folder.
	 * @return true if it was copied
	 */
	protected boolean saveCopy(File source, String folder, String suffix) {
		JFileChooser fc = new JFileChooser(folder);
		fc.setSelectedFile(new File(folder, getText() + suffix));
		if (fc.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION)
			return false;
		try {
			Files.copy(source.toPath(), fc.getSelectedFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			D2KErrorHandler.showDialog(e, "Could Not Save");
			return false;
		}
	}

	/** Show a view in a window of its own. */
	protected void show(Component view) {
		JFrame f = new JD2KFrame(getText());
		f.getContentPane().add(view);
		f.pack();
		Utilities.staggerWindow(f);
		f.setVisible(true);
	}
}
