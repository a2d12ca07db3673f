/*
 * Parses the command-line switches into flags and a distribution number, builds the frame around
 * an objectsPanelCenter in the content pane, and shows it from the Swing event thread. Closing the
 * frame ends the program.
 */
package ihm;

import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Start of the IDL to CORBA builder wizard: a frame whose content pane is the wizard's main
 * container, opened on the objects screen.
 * <pre>
 * java ihm.wizardFrame [-RMI] [-serverCpp] [-serverJava] [-clientCpp] [-clientJava] [-httpTunneling] [-ORB number]
 * </pre>
 * -ORB is the number of the CORBA distribution (interface2.ORB, 0 = JAVA_IDL by default). The
 * builder server is looked for on the hosts of the system properties ihm.builder.host and
 * ihm.builder.host2 (this machine by default).
 */
public class wizardFrame extends JFrame {
	private static final long serialVersionUID = 3487495895819441L;

	objectsPanelCenter center;

	public wizardFrame(boolean bRMI, boolean bserver_cpp, boolean bserver_java, boolean bclient_cpp,
			boolean bclient_java, boolean bhttp_tunneling_java, int corba_distrib) {
		super("IDL to CORBA builder");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Container mainContainer = getContentPane();
		center = new objectsPanelCenter(mainContainer, bRMI, bserver_cpp, bserver_java, bclient_cpp,
				bclient_java, bhttp_tunneling_java, corba_distrib);
		mainContainer.add(center);
		// The window is taller when -RMI is given: 620 instead of 420 pixels.
		setSize(760, bRMI ? 620 : 420);
	}

	public static void main(String[] args) {
		// The glassfish ORB's monitoring library stops ORB.init on JDK 11+ unless told to let
		// generic bounds it cannot read pass.
		if (System.getProperty("org.glassfish.gmbal.no.multipleUpperBoundsException") == null) {
			System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
		}
		boolean bRMI = false, bserver_cpp = false, bserver_java = false, bclient_cpp = false;
		boolean bclient_java = false, bhttp_tunneling_java = false;
		int corba = 0;
		// Unknown switches print the usage and exit with -1. So does -ORB as the last argument,
		// since no number follows it.
		for (int i = 0; i < args.length; i++) {
			if ("-RMI".equals(args[i])) bRMI = true;
			else if ("-serverCpp".equals(args[i])) bserver_cpp = true;
			else if ("-serverJava".equals(args[i])) bserver_java = true;
			else if ("-clientCpp".equals(args[i])) bclient_cpp = true;
			else if ("-clientJava".equals(args[i])) bclient_java = true;
			else if ("-httpTunneling".equals(args[i])) bhttp_tunneling_java = true;
			else if ("-ORB".equals(args[i]) && i + 1 < args.length) {
				// from_int checks the range, so a number outside 0..5 raises BAD_PARAM, and a
				// non-number makes parseInt throw NumberFormatException; for example, -ORB 2 gives
				// 2.
				corba = interface2.ORB.from_int(Integer.parseInt(args[++i])).value();
			} else {
				System.err.println("usage: ihm.wizardFrame [-RMI] [-serverCpp] [-serverJava] [-clientCpp] [-clientJava] [-httpTunneling] [-ORB number]");
				System.exit(-1);
			}
		}
		final wizardFrame frame = new wizardFrame(bRMI, bserver_cpp, bserver_java, bclient_cpp,
				bclient_java, bhttp_tunneling_java, corba);
		// Making the frame visible is queued on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.setVisible(true);
			}
		});
	}
}
