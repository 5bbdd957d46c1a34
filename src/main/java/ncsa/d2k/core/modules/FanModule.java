package ncsa.d2k.core.modules;

/**
 * Joins two connections into one (fan-in) or splits one into two (fan-out).
 * It fires when any input holds data and passes that datum on to every
 * connected output.
 */
public class FanModule extends SystemModule {

	private static final String[] TYPES = {"java.lang.Object", "java.lang.Object"};

	public String[] getInputTypes() {
		return TYPES;
	}

	public String[] getOutputTypes() {
		return TYPES;
	}

	public String getModuleName() {
		return "Fan";
	}

	public boolean isReady() {
		for (int i = 0; i < getInputPipes().length; i++)
			if (getInputPipes()[i] != null && getInputPipes()[i].hasData())
				return true;
		return false;
	}

	public void doit() {
		for (int i = 0; i < getInputPipes().length; i++) {
			if (getInputPipes()[i] != null && getInputPipes()[i].hasData()) {
				Object datum = pullInput(i);
				for (int j = 0; j < getOutputPipes().length; j++)
					if (getOutputPipes()[j] != null)
						getOutputPipes()[j].push(datum);
				return;
			}
		}
	}
}
