/*
 * Checks the update run against files published at the root of the test classpath: each run is
 * judged by the files it leaves in the modules, itinerary and data folders and by the install
 * dates it records. One test walks through four rounds in order. A fresh install is followed by a
 * recheck that must keep a local edit. A newer publish must then show a "Replace changed modules"
 * window, which the test answers by clicking its add-all button. Finally a headless run must keep
 * the edit, leave the modules date unchanged and advance the other two dates.
 */
package ncsa.d2k;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ncsa.d2k.preferences.UserPreferences;

class UpdateCheckTest {

	static final String[] KINDS = {"MODULES", "ITINERARIES", "DATA"};
	UserPreferences prefs = UserPreferences.thisPreference;

	/**
	 * The folder behind the classpath resource "/", resolved through its URI; publish writes here,
	 * and the finally block deletes from here.
	 */
	static File classpath() throws Exception {
		return new File(UpdateCheckTest.class.getResource("/").toURI());
	}

	/**
	 * Formatted with the default locale's date format, the same form the install-date getters are
	 * compared in. GregorianCalendar months count from zero, so date(0), date(1) and date(2) fall
	 * one month apart and compare unequal.
	 */
	static String date(int month) {
		return DateFormat.getDateInstance().format(new GregorianCalendar(2020, month, 5).getTime());
	}

	/** Put the three date files and jars on the classpath, each jar holding two files. */
	static void publish(String date, String content) throws Exception {
		// For kind "MODULES" this writes "MODULESDATE.txt" holding the date and "modules.jar"; the
		// other two kinds follow the same pattern.
		for (int i = 0; i < KINDS.length; i++) {
			Files.write(new File(classpath(), KINDS[i] + "DATE.txt").toPath(), date.getBytes());
			ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(
					new File(classpath(), KINDS[i].toLowerCase() + ".jar")));
			// Both entries get the same content, so a clean install gives kept.txt and changed.txt
			// the same text, as in assertInstalled("v1", "v1").
			String[] names = {"a/kept.txt", "a/changed.txt"};
			for (int j = 0; j < names.length; j++) {
				jar.putNextEntry(new ZipEntry(names[j]));
				jar.write(content.getBytes());
			}
			jar.close();
		}
	}

	static String read(String folder, String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder, name).toPath()));
	}

	/**
	 * kept.txt is checked in all three folders, but changed.txt only in the modules folder, the
	 * only place the test edits it.
	 */
	void assertInstalled(String kept, String changed) throws Exception {
		String[] paths = {prefs.getModulesPath(), prefs.getItineraryPath(), prefs.getDataPath()};
		for (int i = 0; i < paths.length; i++)
			assertEquals(kept, read(paths[i], "a/kept.txt"));
		assertEquals(changed, read(prefs.getModulesPath(), "a/changed.txt"));
	}

	void assertDates(String date) {
		assertEquals(date, prefs.getModulesInstallDate());
		assertEquals(date, prefs.getItnInstallDate());
		assertEquals(date, prefs.getDataInstallDate());
	}

	@Test
	void installsThenUpdatesUntouchedFilesAndAsksAboutChangedOnes() throws Exception {
		// Clearing the three dates and deleting earlier copies makes the first run count as a
		// fresh install. Turning headless off lets the query window appear in the third round.
		prefs.setHeadless(false);
		prefs.setModulesInstallDate(null);
		prefs.setItnInstallDate(null);
		prefs.setDataInstallDate(null);
		String[] paths = {prefs.getModulesPath(), prefs.getItineraryPath(), prefs.getDataPath()};
		for (int i = 0; i < paths.length; i++)
			for (int j = 0; j < 2; j++)
				new File(paths[i], j == 0 ? "a/kept.txt" : "a/changed.txt").delete();
		try {
			publish(date(0), "v1");
			new UpdateCheck().checkForUpdate();
			assertInstalled("v1", "v1");
			assertDates(date(0));

			// With nothing newer published, a second run is expected to leave the edited file as
			// "mine".
			File changed = new File(prefs.getModulesPath(), "a/changed.txt");
			Files.write(changed.toPath(), "mine".getBytes());
			new UpdateCheck().checkForUpdate();
			assertInstalled("v1", "mine");

			// The run goes on its own thread because it waits for an answer in the query window.
			// Meanwhile the test polls visible frames up to 500 times, 10 ms apart, for a
			// QueryPanel.
			publish(date(1), "v2");
			Thread update = new Thread() {
				public void run() {
					new UpdateCheck().checkForUpdate();
				}
			};
			update.start();
			final UpdateCheck.QueryPanel[] query = new UpdateCheck.QueryPanel[1];
			for (int i = 0; i < 500 && query[0] == null; i++) {
				Frame[] frames = Frame.getFrames();
				for (int j = 0; j < frames.length; j++)
					if (frames[j] instanceof UpdateCheck.QueryPanel && frames[j].isVisible())
						query[0] = (UpdateCheck.QueryPanel) frames[j];
				Thread.sleep(10);
			}
			assertEquals("Replace changed modules", query[0].getTitle());
			// The click is made on the event dispatch thread; afterwards the edited file is
			// expected to be replaced by v2 as well.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					query[0].addAllButton.doClick();
				}
			});
			// The join is bounded at 5 seconds, so a run that never ends shows up as failed
			// assertions instead of a hang.
			update.join(5000);
			assertInstalled("v2", "v2");
			assertDates(date(1));

			// Headless, the edit survives. The modules date stays at date(1) while the itinerary
			// and data dates move to date(2).
			prefs.setHeadless(true);
			Files.write(changed.toPath(), "mine".getBytes());
			publish(date(2), "v3");
			new UpdateCheck().checkForUpdate();
			assertInstalled("v3", "mine");
			assertEquals(date(1), prefs.getModulesInstallDate());
			assertEquals(date(2), prefs.getItnInstallDate());
			assertEquals(date(2), prefs.getDataInstallDate());
		} finally {
			for (int i = 0; i < KINDS.length; i++) {
				new File(classpath(), KINDS[i] + "DATE.txt").delete();
				new File(classpath(), KINDS[i].toLowerCase() + ".jar").delete();
			}
		}
	}
}
