package ncsa.d2k.gui;

import javax.swing.JFrame;

/**
 * The frame of the D2K windows.
 */
public class JD2KFrame extends JFrame {

	public JD2KFrame() {
		this("D2K");
	}

	public JD2KFrame(String title) {
		super(title);
	}
}
