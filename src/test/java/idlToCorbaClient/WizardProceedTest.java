package idlToCorbaClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import ihm.wizardFrame;
import interface2.ORB;

/**
 * The ihm wizard on a display (CI: xvfb-run): opened from its start, a module with one object and
 * one function filled in through its Swing components, one header servant, Proceed; the stand-in
 * builder server (started as in BuilderConnectTest, naming service port given to the wizard by
 * ihm.builder.port) must have written the object's IDL.
 */
public class WizardProceedTest {

	@BeforeClass
	public static void start() throws Exception {
		Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
		BuilderConnectTest.startNamingAndServer(0);
		System.setProperty("ihm.builder.port", "" + BuilderConnectTest.port);
	}

	@AfterClass
	public static void stop() throws Exception {
		BuilderConnectTest.stop();
	}

	@Test
	public void wizardProceedSendsIdl() throws Exception {
		final wizardFrame frame = openFilled("Srv", "Cli");
		try {
			final Container root = frame.getContentPane();
			SwingUtilities.invokeLater(() -> click(button(root, "Proceed")));
			String message = awaitEnd(root);
			String project = "jo_doe_example_org_Srv_Cli";
			File idlFile = new File(BuilderConnectTest.out, "projects/" + project + "/idl/Account.idl");
			assertTrue("no IDL received; wizard says: " + message, idlFile.isFile());
			String idl = String.join("\n", Files.readAllLines(idlFile.toPath(), StandardCharsets.UTF_8));
			assertTrue(idl, idl.contains("module Bank") && idl.contains("interface Account")
					&& idl.contains(" balance();"));
			String desc = new String(Files.readAllBytes(new File(BuilderConnectTest.out,
					"projects/" + project + "/project.txt").toPath()), StandardCharsets.UTF_8);
			assertTrue(desc, desc.contains("module: Bank") && desc.contains("object Account: 1 header servant(s)"));
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/**
	 * While Proceed waits for the server's token (held by another sender), the screen answers and
	 * says it is processing; once the token is free the project is sent.
	 */
	@Test
	public void proceedWaitsForTheTokenWithTheScreenLive() throws Exception {
		Connect other = new Connect(new String[] {"-HTTPhost", "localhost", "-NameServiceHost", "localhost",
				"-NameServicePort", "" + BuilderConnectTest.port, "-ServerID", "0"}, null);
		assertTrue(other.sending0.prendreJeton());
		final wizardFrame frame = openFilled("Srv2", "Cli2");
		final Container root = frame.getContentPane();
		String shown = null;
		try {
			SwingUtilities.invokeLater(() -> click(button(root, "Proceed")));
			long end = System.currentTimeMillis() + 20000;
			do {
				Thread.sleep(200);
				final String[] labels = new String[1];
				final CountDownLatch answered = new CountDownLatch(1);
				SwingUtilities.invokeLater(() -> {
					labels[0] = labels(root);
					answered.countDown();
				});
				shown = answered.await(2, TimeUnit.SECONDS) ? labels[0] : null;
			} while (shown != null && !shown.contains("Processing") && System.currentTimeMillis() < end);
		} finally {
			// the other sender's project frees the token
			other.sending0.setProject(ORB.from_int(0), 1, "Other", "Sender", "Bank", "other@example.org");
			other.sending0.setFile("Account", 1, new String[] {"module Bank {", "};"});
			other.orb.shutdown(true);
			other.orb.destroy();
		}
		try {
			assertTrue("the screen did not answer while Proceed waited", shown != null);
			assertTrue(shown, shown.contains("Processing : wait some minutes please"));
			String message = awaitEnd(root);
			assertTrue(message, new File(BuilderConnectTest.out,
					"projects/jo_doe_example_org_Srv2_Cli2/project.txt").isFile());
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/** An attribute name is declared once: added again as readonly, it is refused. */
	@Test
	public void attributeNameTakenOnce() throws Exception {
		final wizardFrame[] frame = new wizardFrame[1];
		final Set<String> lines = new TreeSet<>();
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new wizardFrame(false, false, false, false, false, false, 0);
			frame[0].setVisible(true);
			Container root = frame[0].getContentPane();
			field(find(root, JTextField.class), "newObjectName").setText("Account");
			field(find(root, JTextField.class), "").setText("Bank"); // the module
			click(button(root, "Add"));
			click(button(root, "Define"));
			field(find(root, JTextField.class), "newAttribute").setText("age");
			click(button(root, "Add attribute"));
			for (JCheckBox c : find(root, JCheckBox.class)) {
				c.setSelected("readonly".equals(c.getText()));
			}
			click(button(root, "Add attribute"));
			for (JComboBox<?> c : find(root, JComboBox.class)) {
				for (int i = 0; i < c.getItemCount(); i++) {
					if (String.valueOf(c.getItemAt(i)).endsWith(" age;")) {
						lines.add(String.valueOf(c.getItemAt(i)).trim()); // the list and the IDL
					}
				}
			}
			frame[0].dispose();
		});
		assertEquals(lines.toString(), 1, lines.size());
	}

	/**
	 * Opens the wizard and fills it in: module Bank, object Account with one function, one header
	 * servant, the server and client names given, e-mail jo.doe@example.org.
	 */
	static wizardFrame openFilled(final String server, final String client) throws Exception {
		final wizardFrame[] frame = new wizardFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new wizardFrame(false, false, false, false, false, false, 0);
			frame[0].setVisible(true);
			final Container root = frame[0].getContentPane();
			// objects screen: module, object name, Add, Define
			List<JTextField> fields = find(root, JTextField.class);
			field(fields, "newObjectName").setText("Account");
			for (JTextField f : fields) {
				if (f.isEditable() && f.getText().isEmpty()) {
					f.setText("Bank"); // the module field, the only empty one
				}
			}
			click(button(root, "Add"));
			click(button(root, "Define"));
			// object screen: one function with the first return type, back to the objects
			field(find(root, JTextField.class), "newFunction").setText("balance");
			click(button(root, "Add function"));
			click(button(root, "OK <= objects"));
			click(button(root, "Next"));
			// header servants screen
			click(button(root, "H Servant"));
			List<JTextField> hs = find(root, JTextField.class);
			List<JTextField> empty = new ArrayList<>();
			for (JTextField f : hs) {
				if (f.isEditable() && f.getText().isEmpty()) {
					empty.add(f);
				}
			}
			assertEquals("server, client and email fields", 3, empty.size());
			empty.get(0).setText(server);
			empty.get(1).setText(client);
			empty.get(2).setText("jo.doe@example.org");
		});
		return frame[0];
	}

	/**
	 * Waits (60 s at most) for Proceed's last message, opening the download page or telling of a
	 * failure, and returns the screen's labels. Where no browser opens (Xvfb) the page goes to a
	 * modal dialog: that one is closed here.
	 */
	static String awaitEnd(final Container root) throws Exception {
		final String[] message = new String[1];
		long end = System.currentTimeMillis() + 60000;
		long after = Long.MAX_VALUE;
		while (System.currentTimeMillis() < Math.min(end, after)) {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing()) {
					SwingUtilities.invokeLater(w::dispose);
				}
			}
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> message[0] = labels(root));
			if (after == Long.MAX_VALUE && (message[0].contains("Opening ") || message[0].contains("failed"))) {
				after = System.currentTimeMillis() + 1000; // and its dialog closed
			}
		}
		return message[0];
	}

	static String labels(Container root) {
		StringBuilder b = new StringBuilder();
		for (JLabel l : find(root, JLabel.class)) {
			b.append(l.getText()).append(" | ");
		}
		return b.toString();
	}

	/** Every showing component of the type under c. */
	static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> l = new ArrayList<>();
		for (Component x : c.getComponents()) {
			if (!x.isShowing()) {
				continue;
			}
			if (type.isInstance(x)) {
				l.add(type.cast(x));
			}
			if (x instanceof Container) {
				l.addAll(find((Container) x, type));
			}
		}
		return l;
	}

	static JTextField field(List<JTextField> l, String text) {
		for (JTextField f : l) {
			if (text.equals(f.getText())) {
				return f;
			}
		}
		throw new AssertionError("no field showing " + text);
	}

	static AbstractButton button(Container c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text + " among " + Arrays.toString(find(c, AbstractButton.class).stream().map(AbstractButton::getText).toArray()));
	}

	/** The wizard's buttons act on mouse clicks (not on actions). */
	static void click(JComponent b) {
		b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false,
				MouseEvent.BUTTON1));
	}
}
