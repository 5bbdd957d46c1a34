package ncsa.d2k.core;

import java.io.Serializable;

/**
 * The run state of one module: its alias, how often it fired, and what it is doing.
 */
public class ModuleStates implements Serializable {

	public static final int IDLE = 0;
	public static final int RUNNING = 1;

	private String alias;
	private int firings;
	private int state;

	public ModuleStates(String alias, int firings, int state) {
		this.alias = alias;
		this.firings = firings;
		this.state = state;
	}

	public String getAlias() {
		return alias;
	}

	public int getFirings() {
		return firings;
	}

	public int getState() {
		return state;
	}
}
