package ncsa.d2k.core.modules;

import ncsa.d2k.core.modules.agenda.AgendaManager;
import ncsa.d2k.core.pipes.Pipe;

/**
 * The base of all modules the agenda can run. A module has typed input and
 * output ports; a connection between an output and an input is a Pipe, and the
 * same Pipe object is the parent's output pipe and the child's input pipe.
 * The pipes and the agenda are runtime links and are not serialized.
 */
public abstract class SystemModule implements Module, Cloneable {

	private String alias;
	private transient Pipe[] inputPipes = new Pipe[0];
	private transient Pipe[] outputPipes = new Pipe[0];
	private transient AgendaManager agendaManager;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** @return the name of this kind of module, or null to use the class name. */
	public String getModuleName() {
		return null;
	}

	/** @return a description of what this module does. */
	public String getModuleInfo() {
		return "";
	}

	/** @return the class names of the objects each input takes. */
	public abstract String[] getInputTypes();

	/** @return the class names of the objects each output gives. */
	public abstract String[] getOutputTypes();

	/** Do the work of this module: pull the inputs, push the outputs. */
	public abstract void doit() throws Exception;

	/** Give this module fresh, unconnected pipe arrays sized from its ports. */
	public void initModule() {
		inputPipes = new Pipe[getInputTypes().length];
		outputPipes = new Pipe[getOutputTypes().length];
	}

	public Pipe[] getInputPipes() {
		return inputPipes;
	}

	public Pipe[] getOutputPipes() {
		return outputPipes;
	}

	/** @return the parent module of each input, null where unconnected. */
	public SystemModule[] getParents() {
		SystemModule[] parents = new SystemModule[inputPipes.length];
		for (int i = 0; i < parents.length; i++)
			if (inputPipes[i] != null)
				parents[i] = inputPipes[i].getSource();
		return parents;
	}

	/** @return the index of the parent's output connected to the given input. */
	public int getParentIndex(int input) {
		return inputPipes[input].getSourceIndex();
	}

	/** @return the child module of each output, null where unconnected. */
	public SystemModule[] getChildren() {
		SystemModule[] kids = new SystemModule[outputPipes.length];
		for (int i = 0; i < kids.length; i++)
			if (outputPipes[i] != null)
				kids[i] = outputPipes[i].getSink();
		return kids;
	}

	/** @return the input index of the child connected to each output. */
	public int[] getChildMux() {
		int[] mux = new int[outputPipes.length];
		for (int i = 0; i < mux.length; i++)
			mux[i] = outputPipes[i] == null ? -1 : outputPipes[i].getSinkIndex();
		return mux;
	}

	/** @return true when every input holds data; a module without inputs is never ready. */
	public boolean isReady() {
		if (inputPipes.length == 0)
			return false;
		for (int i = 0; i < inputPipes.length; i++)
			if (inputPipes[i] == null || !inputPipes[i].hasData())
				return false;
		return true;
	}

	/** @return the next datum of the given input. */
	public Object pullInput(int index) {
		return inputPipes[index].pull();
	}

	/** Pass a datum on through the given output; an unconnected output drops it. */
	public void pushOutput(Object datum, int index) {
		if (datum instanceof ModelModule && agendaManager != null)
			agendaManager.modelPushed((ModelModule) datum);
		if (outputPipes[index] != null)
			outputPipes[index].push(datum);
	}

	public AgendaManager getAgendaManager() {
		return agendaManager;
	}

	public void setAgendaManager(AgendaManager am) {
		agendaManager = am;
	}

	/** @return a copy of this module with fresh, unconnected pipes. */
	public Object clone() {
		try {
			SystemModule copy = (SystemModule) super.clone();
			copy.initModule();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
