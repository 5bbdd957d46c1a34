package ncsa.d2k.core.modules.agenda;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import ncsa.d2k.core.modules.SystemModule;
import ncsa.util.LoaderObjectInputStream;

/**
 * A module that holds a nested itinerary. It has no ports; firing it runs the
 * nested itinerary to the end. The nested itinerary is saved with it.
 */
public class ItineraryModule extends SystemModule {

	private transient AgendaManager agenda;

	public ItineraryModule(AgendaManager am) {
		agenda = am;
		setAlias(am.getName());
	}

	/** @return the agenda of the nested itinerary. */
	public AgendaManager getNestedAgenda() {
		return agenda;
	}

	public String[] getInputTypes() {
		return new String[0];
	}

	public String[] getOutputTypes() {
		return new String[0];
	}

	public String getModuleInfo() {
		return agenda.getAnnotation();
	}

	public void doit() throws Exception {
		agenda.runAgenda();
		agenda.waitForCompletion();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		agenda.write(out);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		agenda = new AgendaManager(in instanceof LoaderObjectInputStream
				? ((LoaderObjectInputStream) in).loader : getClass().getClassLoader());
		agenda.setName(getAlias());
		agenda.read(in);
	}
}
