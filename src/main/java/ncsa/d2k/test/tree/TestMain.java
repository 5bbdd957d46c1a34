package ncsa.d2k.test.tree;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class TestMain {

	TestMain() {
		JFrame frm = new JFrame();
		frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		JTabbedPane jtp = new JTabbedPane();
		RootClassLoader.initialize();
		Enumeration allClassesEnumeration = 
			((ModuleClassLoader)RootClassLoader.classLoader)
				.getAllClassesEnumeration();
		
        ModuleTree mt = ModuleTree.load(allClassesEnumeration);
		JScrollPane jsp1 = new JScrollPane(mt);
		JButton b1 = new JButton("r");
		
		
		b1.addActionListener(new TestMain$1(this, mt));
		JPanel p1 = new JPanel();
		p1.add(b1);
		jsp1.setColumnHeaderView(p1);
		jtp.addTab("Module", jsp1);
		
		ItineraryTree it = (ItineraryTree)ItineraryTree.load(new File("/home/appuser/d2kv3/itineraries"));
		JScrollPane jsp2 = new JScrollPane(it);
		JButton b2 = new JButton("r");
		b2.addActionListener(new TestMain$2(this, it));
		JPanel p2 = new JPanel();
		p2.add(b2);
		jsp2.setColumnHeaderView(p2);
		jtp.addTab("Itinerary", jsp2);
		
		ModelTree mdt = (ModelTree)ModelTree.load(new File("/home/appuser/d2kv3/models"));
		JScrollPane jsp3 = new JScrollPane(mdt);
		JButton b3 = new JButton("r");
		b3.addActionListener(new TestMain$3(this, mdt));
		JButton b31 = new JButton("a");
		b31.addActionListener(new TestMain$4(this, mdt));
		JPanel p3 = new JPanel();
		p3.add(b3);
		p3.add(b31);
		jsp3.setColumnHeaderView(p3);
		jtp.addTab("Model", jsp3);
		
		VisTree vt = (VisTree)VisTree.load(new File("/home/appuser/d2kv3/vis"));
		JScrollPane jsp4 = new JScrollPane(vt);
		JButton b4 = new JButton("r");
		b4.addActionListener(new TestMain$5(this, vt));
		JPanel p4 = new JPanel();
		p4.add(b4);
		jsp4.setColumnHeaderView(p4);
		jtp.addTab("Vis", jsp4);
		
		
		JSplitPane split = new JSplitPane(
			JSplitPane.HORIZONTAL_SPLIT, jtp, new TestPanel());
		frm.setSize(new Dimension(200, 500));
		frm.getContentPane().setLayout(new BorderLayout());
		frm.getContentPane().add(split, BorderLayout.CENTER);
		
		frm.pack();
		frm.show();
	}
	
	public static void main(String[] args) {
		new TestMain();
	}
}
