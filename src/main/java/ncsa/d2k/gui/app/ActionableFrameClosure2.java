package ncsa.d2k.gui.app;

import ncsa.d2k.core.modules.SystemModule;

/** Builds the info content for an item and shows it in the frame.
 */
final class ActionableFrameClosure2 extends Thread {
	final ActionableFrame frame;
	private final Object item;

	/**
	 * @param frame  The actionable frame whose info content is set.
	 * @param name   The name of the thread.
	 * @param o      The item to build the info content for.
	 */
	ActionableFrameClosure2(ActionableFrame frame, String name, Object o) {
		super(name);
		this.frame = frame;
		this.item = o;
	}

	public void run() {
		SystemModule mip = frame.createInfoContent(this.item);
		if (mip != null) {
			frame.setInfoContent(mip);
		}
	}
}
