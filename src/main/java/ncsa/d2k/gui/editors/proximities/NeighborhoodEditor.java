/*
 * Builds a grid with one row per module alias, in sorted order, each with a combo box listing
 * local and then every proximity as machine:port. A box starts on the proximity that reports
 * holding the module. Choosing an entry removes the module from every proximity, adds it to the
 * chosen one (or to none for local) and marks the panel changed. Adding a machine creates a
 * RemoteProximity from the fields and rebuilds the rows, as does activating the window.
 */
package ncsa.d2k.gui.editors.proximities;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import ncsa.d2k.core.D2KErrorHandler;
import ncsa.d2k.core.modules.agenda.AgendaManager;
import ncsa.d2k.core.proximities.Proximity;
import ncsa.d2k.core.proximities.remote.RemoteProximity;
import ncsa.d2k.gui.canvas.MutableAgendaPanel;

/**
 * Assigns each module of an itinerary to this machine or to a remote D2K
 * engine, a proximity named by machine and port.
 */
public class NeighborhoodEditor extends JPanel implements WindowListener, ActionListener {

	private AgendaManager am;
	private MutableAgendaPanel panel;
	private JTextField machine = new JTextField("127.0.0.1", 12);
	private JTextField port = new JTextField("7021", 5);
	private JPanel rows = new JPanel(new GridLayout(0, 2, 4, 4));

	public NeighborhoodEditor(AgendaManager am, MutableAgendaPanel panel) {
		super(new BorderLayout());
		this.am = am;
		this.panel = panel;
		JPanel top = new JPanel();
		top.add(new JLabel("Machine"));
		top.add(machine);
		top.add(new JLabel("Port"));
		top.add(port);
		JButton add = new JButton("Add Machine");
		add.addActionListener(this);
		top.add(add);
		add(top, BorderLayout.NORTH);
		JPanel wrap = new JPanel(new BorderLayout());
		wrap.add(rows, BorderLayout.NORTH);
		add(new JScrollPane(wrap));
		build();
	}

	/** Add the remote machine named in the fields. */
	public void actionPerformed(ActionEvent e) {
		RemoteProximity p = new RemoteProximity(am);
		p.setMachine(machine.getText().trim());
		try {
			// A port that is not a number shows an error and returns before addProximity, so the
			// new proximity is dropped.
			p.setPort(Integer.parseInt(port.getText().trim()));
		} catch (NumberFormatException ex) {
			D2KErrorHandler.showDialog("The port must be a number.", "Bad Port");
			return;
		}
		am.addProximity(p);
		build();
	}

	/** Show, for each module, the machine it runs on. */
	private void build() {
		// Rows are rebuilt from scratch; the old boxes and their listeners go with them.
		rows.removeAll();
		final ArrayList prox = am.getProximities();
		// Combo index 0 is local and index k maps to proximity k-1; with two proximities names has
		// three entries, and choosing index 2 selects prox.get(1).
		String[] names = new String[prox.size() + 1];
		names[0] = "local";
		for (int i = 0; i < prox.size(); i++) {
			RemoteProximity p = (RemoteProximity) prox.get(i);
			names[i + 1] = p.getMachine() + ":" + p.getPort();
		}
		Object[] aliases = new TreeSet(am.getModules().keySet()).toArray();
		for (int i = 0; i < aliases.length; i++) {
			final String alias = (String) aliases[i];
			final JComboBox box = new JComboBox(names);
			// If several proximities hold the alias, the last one in the list decides the
			// selection.
			for (int j = 0; j < prox.size(); j++)
				if (((Proximity) prox.get(j)).hasModule(alias))
					box.setSelectedIndex(j + 1);
			// The listener is added after the initial selection, so setting the starting index
			// does not move modules or mark the panel changed.
			box.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					for (int j = 0; j < prox.size(); j++)
						((Proximity) prox.get(j)).removeModule(alias);
					if (box.getSelectedIndex() > 0)
						((Proximity) prox.get(box.getSelectedIndex() - 1)).addModule(alias);
					panel.setChanged();
				}
			});
			rows.add(new JLabel(alias));
			rows.add(box);
		}
		revalidate();
		repaint();
	}

	/** The modules may have changed while the window was in the back. */
	public void windowActivated(WindowEvent e) {
		build();
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}
}
