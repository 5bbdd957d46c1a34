package ncsa.d2k.core.proximities.remote;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ObjectOutputStream;

import ncsa.d2k.core.modules.SystemModule;
import ncsa.util.LoaderObjectInputStream;
import ncsa.util.messages.Message;

/**
	Carries the modules the executing machine is to run, serialized; their
	classes are resolved through the receiving protocol's class loader.
  */
public class ModulesMessage implements Message {

	SystemModule[] modules;

	// implements Message
	public int getId() {
		return RemoteProtocol.MODULES;
	}

	public void setModules(SystemModule[] m) {
		modules = m;
	}

	public SystemModule[] getModules() {
		return modules;
	}

	public void pickle(DataOutputStream dos) throws Exception {
		new ObjectOutputStream(dos).writeObject(modules);
	}

	public void unpickle(DataInputStream dis, ClassLoader l) throws Exception {
		modules = (SystemModule[]) new LoaderObjectInputStream(dis, l).readObject();
	}
}
