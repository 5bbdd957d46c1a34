package ncsa.d2k.preferences;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The user's D2K preferences. They live in one properties file in the D2K
 * home, <code>&lt;user.home&gt;/d2kv3</code>; the default folders for
 * modules, itineraries, models, visualizations and data are under it.
 * Every setter writes the file.
 */
public class UserPreferences {

	public static UserPreferences thisPreference = new UserPreferences();

	private File home = new File(System.getProperty("user.home"), "d2kv3");
	private File file = new File(home, "d2k.properties");
	private Properties props = new Properties();

	UserPreferences() {
		String[] folders = {"modules", "itineraries", "models", "vis", "data"};
		for (int i = 0; i < folders.length; i++)
			new File(home, folders[i]).mkdirs();
		try {
			InputStream in = new FileInputStream(file);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
		}
	}

	/** @return the preference, or its default when it is not set. */
	public String get(String key, String def) {
		return props.getProperty(key, def);
	}

	/** Set a preference and save the file; a null value removes it. */
	public synchronized void set(String key, String value) {
		if (value == null)
			props.remove(key);
		else
			props.setProperty(key, value);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				props.store(out, "D2K user preferences");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			System.err.println("Could not save the preferences to " + file + ": " + e);
		}
	}

	private String folder(String name) {
		return get(name, new File(home, name).getPath());
	}

	private boolean flag(String key, boolean def) {
		return Boolean.valueOf(get(key, String.valueOf(def))).booleanValue();
	}

	public String getModulesPath() { return folder("modules"); }
	public void setModulesPath(String p) { set("modules", p); }
	public String getItineraryPath() { return folder("itineraries"); }
	public void setItineraryPath(String p) { set("itineraries", p); }
	public String getModelPath() { return folder("models"); }
	public void setModelPath(String p) { set("models", p); }
	public String getVisPath() { return folder("vis"); }
	public void setVisPath(String p) { set("vis", p); }
	public String getDataPath() { return folder("data"); }
	public void setDataPath(String p) { set("data", p); }
	public String getSourcePath() { return get("source", getModulesPath()); }
	public void setSourcePath(String p) { set("source", p); }

	public String getModulesInstallDate() { return get("modules.date", null); }
	public void setModulesInstallDate(String d) { set("modules.date", d); }
	public String getItnInstallDate() { return get("itineraries.date", null); }
	public void setItnInstallDate(String d) { set("itineraries.date", d); }
	public String getDataInstallDate() { return get("data.date", null); }
	public void setDataInstallDate(String d) { set("data.date", d); }

	public boolean getDebug() { return flag("debug", false); }
	/** @return true when set so, or when the JVM has no display. */
	public boolean getHeadless() {
		return flag("headless", false) || GraphicsEnvironment.isHeadless();
	}
	public void setHeadless(boolean b) { set("headless", String.valueOf(b)); }
	/** @return how often, in milliseconds, a remote engine reports its state. */
	public int getMonitorPeriod() { return Integer.parseInt(get("monitor.period", "500")); }
	public boolean getShowRunstats() { return flag("show.runstats", true); }
	public void setShowRunstats(boolean b) { set("show.runstats", String.valueOf(b)); }
	public boolean getSnapGrid() { return flag("snap.grid", false); }
	public void setSnapGrid(boolean b) { set("snap.grid", String.valueOf(b)); }
	public boolean getShowGrid() { return flag("show.grid", false); }
	public void setShowGrid(boolean b) { set("show.grid", String.valueOf(b)); }
	public boolean getUseConsole() { return flag("use.console", true); }
}
