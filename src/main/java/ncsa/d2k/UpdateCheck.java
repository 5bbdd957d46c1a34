package ncsa.d2k;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ncsa.d2k.core.modules.agenda.ZipItineraryReader;
import ncsa.d2k.gui.JD2KFrame;
import ncsa.d2k.preferences.UserPreferences;

public class UpdateCheck {
	// keep track of conflicted files mods dates to be set when the file is
	// resaved.
	HashMap modDates = new HashMap();

	// track the zip files creation date, to that of the mod updated file.
	Date currentDate;
	// track the previous zip files creation date, for conflict detection.
	Date previousDate;

	final void checkForUpdate() {

		// Date stamps and archives are looked up as resources through the loader of this class.
		ClassLoader cl = this.getClass().getClassLoader();

		try {

			// first check and install/replace any new modules and update the
			// dates.
			updateModules(cl);

			// next check and install/replace any new itineraries and update the
			// dates.
			updateItineraries(cl);

			updateData(cl);

		} catch (java.io.IOException ioe) {
			ioe.printStackTrace();
		} catch (java.text.ParseException pe) {
			pe.printStackTrace();
		}

	}

	/**
	 * Update installed modules, checking if there has been an update.
	 * 
	 * @param cl
	 *            ClassLoader we can use to get resources from the jar file.
	 */
	final void updateModules(ClassLoader cl) throws java.io.IOException,
			java.text.ParseException {

		InputStream zis = cl.getResourceAsStream("MODULESDATE.txt");

		// Module path isn't zipped.
		if (zis == null) {
			return;
		}

		DataInputStream is = new DataInputStream(zis);
		// This shouldn't happen.
		if (is == null) {
			return;
		}

		StringBuffer sb = new StringBuffer(512);
		byte[] bytes = new byte[512];
		int avail = 0;

		// Each byte becomes one char, so the date stamp must be single-byte text.
		while ((avail = is.read(bytes)) != -1) {
			for (int i = 0; i < avail; i++) {
				sb.append((char) bytes[i]);
			}
		}
		is.close();

		String dtStr = sb.toString();

		// read the string as a date
		currentDate = DateFormat.getDateInstance().parse(dtStr);

		// get the string from the prefs as a date
		String oldD = UserPreferences.thisPreference.getModulesInstallDate();

		// process the modules
		if (oldD != null) {
			previousDate = DateFormat.getDateInstance().parse(oldD);
			// don't update unnecessarily.

			if (previousDate.equals(currentDate)) {
				System.out.println("No new module updates, old date = "
						+ previousDate + " current date = " + currentDate);
				return;
			}
			System.out.println("Updating modules, old date = " + oldD
					+ " current date = " + currentDate.toString());
		} else {
			// set the old date to 0 ms.
			previousDate = new Date(0);
			System.out
					.println("Installing the modules for the first time old date = "
							+ previousDate.toString()
							+ " current date = "
							+ currentDate.toString());
		}

		// Get the stream to the modules zip file.
		ZipInputStream zi = new ZipInputStream(cl
				.getResourceAsStream("modules.jar"));

		// Install new stuff and detect conflicts.
		HashMap tmp = extractJarFile(zi,
				UserPreferences.thisPreference.getModulesPath());
		zi.close();

		// Interact with the user if there are conflicts.
		// Returns false if the user wants to check again next time.
		if (queryUser(tmp, "Replace changed modules"))
			// Install date not updated unless specifically told.
			UserPreferences.thisPreference.setModulesInstallDate(dtStr);

	}

	/**
	 * Update installed itineraries, checking if there has been an update.
	 * 
	 * @param cl
	 *            ClassLoader we can use to get resources from the jar file.
	 */
	final void updateItineraries(ClassLoader cl) throws java.io.IOException,
			java.text.ParseException {

		InputStream zis = cl.getResourceAsStream("ITINERARIESDATE.txt");

		// Itinerary path isn't zipped, so there will be no itineraries.
		if (zis == null) {
			return;
		}

		DataInputStream is = new DataInputStream(zis);
		// Shouldn't happen, but...
		if (is == null) {
			return;
		}

		StringBuffer sb = new StringBuffer(512);
		byte[] bytes = new byte[512];
		int avail = 0;

		while ((avail = is.read(bytes)) != -1) {
			for (int i = 0; i < avail; i++) {
				sb.append((char) bytes[i]);
			}
		}
		is.close();

		// get the itinerary date stamp.
		String ds = sb.toString();

		// read the string as a date
		currentDate = DateFormat.getDateInstance().parse(ds);

		// get the string from the prefs as a date
		String oldD = UserPreferences.thisPreference.getItnInstallDate();

		// process the itineraries

		if (oldD != null) {
			previousDate = DateFormat.getDateInstance().parse(oldD);
			// don't update unnecessarily.
			if (previousDate.equals(currentDate)) {
				System.out.println("No new itinerary updates, old date = "
						+ previousDate + " current date = " + currentDate);
				return;
			}
			System.out.println("Updating itineraries, old date = " + oldD
					+ " current date = " + currentDate.toString());
		}
		else {
			// set the old date to 0 ms.
			previousDate = new Date(0);
			System.out.println("Installing the itineraries for the first time.");
		}

		// Get the stream to the itineraries zip file.
		ZipInputStream zi = new ZipInputStream(cl
				.getResourceAsStream("itineraries.jar"));

		// Extract the zip file and detect conflicts.
		HashMap tmp = extractJarFile(zi,
				UserPreferences.thisPreference.getItineraryPath());
		zi.close();

		// Interact with the user if there are conflicts.
		// Returns false if the user wants to check again next time.
		if (queryUser(tmp, "Replace changed itineraries"))
			// Install date not updated unless specifically told.
			UserPreferences.thisPreference.setItnInstallDate(ds);

	}

	/**
	 * Update installed data, checking if there has been an update.
	 * 
	 * @param cl
	 *            ClassLoader we can use to get resources from the jar file.
	 */
	final void updateData(ClassLoader cl) throws java.io.IOException,
			java.text.ParseException {

		InputStream zis = cl.getResourceAsStream("DATADATE.txt");

		// Data path isn't zipped.
		if (zis == null) {
			return;
		}

		DataInputStream is = new DataInputStream(zis);
		// This shouldn't happen.
		if (is == null) {
			return;
		}

		StringBuffer sb = new StringBuffer(512);
		byte[] bytes = new byte[512];
		int avail = 0;

		while ((avail = is.read(bytes)) != -1) {
			for (int i = 0; i < avail; i++) {
				sb.append((char) bytes[i]);
			}
		}
		is.close();

		// get data date.
		String ds = sb.toString();

		// read the data as a date
		currentDate = DateFormat.getDateInstance().parse(ds);

		// get the string from the prefs as a date
		String oldD = UserPreferences.thisPreference.getDataInstallDate();

		// process the data

		if (oldD != null) {
			previousDate = DateFormat.getDateInstance().parse(oldD);
			// don't update unnecessarily.

			if (previousDate.equals(currentDate)) {
				System.out.println("No new data updates, old date = "
						+ previousDate + " current date = " + currentDate);
				return;
			}
			System.out.println("Updating data, old date = " + oldD
					+ " current date = " + currentDate.toString());
		} else {
			// set the old date to 0 ms.
			previousDate = new Date(0);
			System.out.println("Installing the data for the first time.");
		}

		// Get the stream to the data zip file.
		ZipInputStream zi = new ZipInputStream(cl
				.getResourceAsStream("data.jar"));

		// Install new stuff and detect conflicts.
		HashMap tmp = extractJarFile(zi,
				UserPreferences.thisPreference.getDataPath());
		zi.close();

		// Interact with the user if there are conflicts.
		// Returns false if the user wants to check again next time.
		if (queryUser(tmp, "Replace changed modules"))
			// Install date not updated unless specifically told.
			UserPreferences.thisPreference.setDataInstallDate(ds);

	}

	/**
	 * Write out the contents of a zip file to disk.
	 * 
	 * @param zi
	 *            ZipInputStream, opened so it is at the first entry.
	 * @param path
	 *            directory to install the files into.
	 * @return the conflicted files mapped to the bytes not yet written.
	 */
	private HashMap extractJarFile(ZipInputStream zi, String path)
			throws IOException {

		ZipEntry ze = null;
		HashMap conflicted = new HashMap();
		// create a long version of the creation date.
		Long cdt = new Long(currentDate.getTime());

		// Directory entries are skipped. Their paths are created by mkdirs for each file.
		while ((ze = zi.getNextEntry()) != null) {
			if (ze.isDirectory()) {
				continue;
			}
			// get the zip entry date, reported in debug output.
			long entDt = ze.getTime();
			// get the zip file data
			byte[] bytes = ZipItineraryReader.getEntry(zi);
			// create an instance of a file to write to
			File file = new File(path + File.separator + ze.getName());
			// make sure that the path directories exist
			new File(file.getParent()).mkdirs();
			// get the modified time of the existing file, or 0L if it doesn't
			// exist.
			long tim = file.lastModified();

			// if file exists
			if (file.exists()
			// and
			// the last time the file was updated is not the same as the
			// previous run of update, the date stamps differ.
					&& tim != previousDate.getTime()) {
				if (UserPreferences.thisPreference.getDebug()) {
					System.out.println(file.getName()
							+ " conflicted file data = " + tim
							+ " zip entry date = " + previousDate.getTime());
				}

				// store the data and the modified date so they can be written
				// out if the user wants to overwrite the file.
				conflicted.put(file, bytes);
				// If the user accepts the file later, it is stamped with the new install date.
				// That way it will not be seen as conflicted on the next run.
				modDates.put(file, cdt);
			} else {
				if (UserPreferences.thisPreference.getDebug()) {
					System.out.println(file.getName() + " no conflict " + tim
							+ " zip entry date = " + entDt);
				}
				// write the file out, setting its last modified time to the
				// current install date.
				writeFile(file, bytes, currentDate.getTime());
			}

		}
		return conflicted;
	}

	/**
	 * Show the conflicted files to the user and ask what to do. query the user
	 * about what file to update.
	 * 
	 * @param conflicted
	 *            HashMap of files (File's as keys) to byte[]s to be written out
	 *            if the user so chooses.
	 * @param title
	 *            title of the frame that asks the user whats what.
	 * @return true if the install date should be updated.
	 */

	private boolean queryUser(HashMap conflicted, String title) {

		// sanity check.
		if (conflicted.size() == 0) {
			return true;
		}
		// With no display the user cannot be asked, so the date is not stored and the conflicts
		// come up again on the next run.
		if (UserPreferences.thisPreference.getHeadless())
			return false;

		boolean result = false;
		// lockdown.
		synchronized (this) {
			QueryPanel tmp = new QueryPanel(this, conflicted, title, this);

			// when this returns, the user has made up their mind.
			try {
				// wait() releases this monitor, which lets the dialog's event handlers enter
				// synchronized (waiter) and notify. The waiter is this same object. The frame is
				// not modal, so the constructor returns at once and only this wait holds the
				// caller until a button is pressed.
				this.wait();
			} catch (InterruptedException e) {
			}
			// finishUpdate starts as true. Only Check Later and closing the window set it to
			// false, so Update Everything and Ignore Update both record the install date.
			result = tmp.finishUpdate;
		}
		return result;

	}

	/**
	 * Dump out a byte[] to the file given and set the date stamp of the file.
	 * 
	 * @param file
	 *            File to write the data to.
	 * @param bytes
	 *            byte[] to store.
	 * @param time
	 *            last modified time to give the file.
	 */
	protected void writeFile(File file, byte[] bytes, long time) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			// Set the time only after close, so the write itself cannot leave a newer modification
			// time. A failed write is reported and extraction goes on with the next entry.
			file.setLastModified(time);
		} catch (IOException ioe) {
			System.out.println("Could not write file " + file.getName());
			ioe.printStackTrace();
		}
	}

	static class QueryPanel extends JD2KFrame implements ActionListener,
			WindowListener, ListSelectionListener {

		boolean finishUpdate;
		HashMap conflicted;
		JButton addButton;
		JButton laterButton;
		JButton addAllButton;
		JButton doneButton;
		JList fileList;
		Object waiter;
		Object[] selection;
		final UpdateCheck updateCheck;

		QueryPanel(final UpdateCheck check, HashMap conflictedFiles,
				String title, Object waitLock) {

			super(title);
			this.updateCheck = check;
			this.finishUpdate = true;
			this.addButton = new JButton("Update Selected");
			this.laterButton = new JButton("Check Later");
			this.addAllButton = new JButton("Update Everything");
			this.doneButton = new JButton("Ignore Update");
			selection = null;

			this.conflicted = conflictedFiles;
			this.waiter = waitLock;
			Container content = getContentPane();
			content.setLayout(new BorderLayout());
			addWindowListener(this);

			// create the list in the center, populated with the keys to the
			// conflicted files hashmap.
			DefaultListModel dlm = new DefaultListModel();
			// The list rows are the File keys of the map, so a selected value is also a key to its
			// bytes.
			Object[] ary = conflictedFiles.keySet().toArray();
			for (int i = 0; i < ary.length; i++) {
				dlm.addElement(ary[i]);
			}
			fileList = new JList(dlm);
			fileList.addListSelectionListener(this);

			content.add("Center", new JScrollPane(fileList));

			// create the buttons and tooltips in the southern border.
			JPanel buttons = new JPanel();
			buttons.setLayout(new FlowLayout());
			addButton.addActionListener(this);
			addButton.setEnabled(false);
			addButton.setToolTipText("Update only the files selected in the list.");
			addAllButton.addActionListener(this);
			addAllButton.setToolTipText("Update all files and be done.");
			doneButton.addActionListener(this);
			doneButton
					.setToolTipText("Dismiss the dialog do no try to update again.");
			laterButton.addActionListener(this);
			laterButton
					.setToolTipText("Dismiss the dialog, but try to update again next time D2K Toolkit runs.");
			buttons.add(addButton);
			buttons.add(addAllButton);
			buttons.add(doneButton);
			buttons.add(laterButton);
			content.add("South", buttons);
			setSize(600, 600);
			setLocation(40, 40);
			validate();
			setVisible(true);

		}

		/**
		 * Update Selected leaves the dialog open and does not notify, so the caller keeps waiting
		 * until one of the other buttons is pressed or the window is closed.
		 */
		public void actionPerformed(ActionEvent e) {

			// OK, use the selected objects, hopefully in the map,
			if (e.getSource() == addButton) {
				// Keep the array as it is now: removing rows below changes the list selection, and
				// valueChanged then replaces the selection field while this loop is still using
				// it.
				Object[] lastsel = selection;

				for (int i = 0; i < lastsel.length; i++) {
					byte[] tmp = (byte[]) conflicted.get(lastsel[i]);
					File f = (File) lastsel[i];
					// write out the selected file.
					updateCheck.writeFile(f, tmp, ((Long) updateCheck.modDates
							.get(f)).longValue());

					// and cleanup.
					conflicted.remove(f);
					((DefaultListModel) fileList.getModel()).removeElement(f);
				}
			}

			// copy all the files out of the map.
			else if (e.getSource() == addAllButton) {

				// The two iterators are walked in step. This relies on the keys and values of an
				// unmodified HashMap being visited in the same order.
				Iterator files = conflicted.keySet().iterator();
				Iterator data = conflicted.values().iterator();

				while (files.hasNext()) {
					File file = (File) files.next();
					byte[] bytes = (byte[]) data.next();
					updateCheck.writeFile(file, bytes,
							((Long) updateCheck.modDates.get(file))
									.longValue());
				}
				dispose();
				synchronized (waiter) {
					waiter.notify();
				}
			}

			// dismiss but check later or dismiss all together
			else if (e.getSource() == laterButton) {
				finishUpdate = false;
				dispose();
				synchronized (waiter) {
					waiter.notify();
				}
			} else if (e.getSource() == doneButton) {
				dispose();
				synchronized (waiter) {
					waiter.notify();
				}
			}

		}

		public void windowOpened(WindowEvent e) {
		}

		/**
		 * Closing the window counts the same as Check Later.
		 */
		public void windowClosing(WindowEvent e) {
			// closing the window means check again next time.
			finishUpdate = false;
			synchronized (waiter) {
				waiter.notify();
			}
			dispose();
		}

		public void windowClosed(WindowEvent e) {
		}

		public void windowIconified(WindowEvent e) {
		}

		public void windowDeiconified(WindowEvent e) {
		}

		public void windowActivated(WindowEvent e) {
		}

		public void windowDeactivated(WindowEvent e) {
		}

		/**
		 * Update Selected is enabled only while at least one row is selected.
		 */
		public void valueChanged(ListSelectionEvent e) {
			selection = fileList.getSelectedValues();
			if (selection != null && selection.length > 0) {
				addButton.setEnabled(true);
			} else {
				addButton.setEnabled(false);
			}
		}

	}
}
