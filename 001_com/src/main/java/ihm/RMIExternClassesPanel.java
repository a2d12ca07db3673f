/*
 * Panel for naming outside classes. Add checks the typed name and appends it to the combo box.
 * Remove drops the selected name from the owner's objects and then from the list. Widgets sit at
 * fixed pixel positions in a 351 by 112 XYLayout.
 */
package ihm;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * RMI mode only: Java classes from outside the project (e.g. java.util.Date) that the objects
 * may use as types. Define hands them to every object; Remove takes one back from all objects.
 */
public class RMIExternClassesPanel extends JPanel {
	private static final long serialVersionUID = 3487495895819440L;

	objectsPanel owner;
	XYLayout xYLayout1 = new XYLayout();
	JLabel jLabel1 = new JLabel();
	JTextField Class_TextField = new JTextField();
	JButton Add_Button = new JButton();
	StringComboBox ExternClasses_ComboBox = new StringComboBox();
	JButton Remove_Button = new JButton();

	public RMIExternClassesPanel(objectsPanel owner) {
		this.owner = owner;
		this.setLayout(xYLayout1);
		xYLayout1.setWidth(351);
		xYLayout1.setHeight(112);
		jLabel1.setForeground(Color.blue);
		jLabel1.setText("extern classes");
		Add_Button.setBackground(Color.yellow);
		Add_Button.setText("Add");
		Add_Button.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Add_Button_mouseClicked(e);
			}
		});
		Remove_Button.setBackground(Color.yellow);
		Remove_Button.setText("Remove");
		Remove_Button.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Remove_Button_mouseClicked(e);
			}
		});
		this.add(jLabel1, new XYConstraints(120, 2, -1, -1));
		this.add(Class_TextField, new XYConstraints(10, 24, 220, 24));
		this.add(Add_Button, new XYConstraints(240, 24, 95, 24));
		this.add(ExternClasses_ComboBox, new XYConstraints(10, 64, 220, 24));
		this.add(Remove_Button, new XYConstraints(240, 64, 95, 24));
	}

	/**
	 * Takes a Java class name (package parts separated by dots), once.
	 */
	void Add_Button_mouseClicked(MouseEvent e) {
		// The input is trimmed first, so surrounding spaces neither fail the check nor create a
		// duplicate.
		String s = Class_TextField.getText().trim();
		// Each dot-separated part must be a Java-style identifier: "java.util.Date" passes, while
		// "java..util" and "1Date" fail. A name already listed also fails. A failure only turns
		// the text red.
		if (!s.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*") || ExternClasses_ComboBox.isIn(s)) {
			Class_TextField.setForeground(Color.red);
			return;
		}
		// Success resets the colour, which an earlier failure may have left red.
		Class_TextField.setForeground(Color.black);
		ExternClasses_ComboBox.addString(s);
	}

	void Remove_Button_mouseClicked(MouseEvent e) {
		// Null when the list is empty, in which case nothing happens. The owner is told first, and
		// then the name leaves the list.
		String s = (String) ExternClasses_ComboBox.getSelectedItem();
		if (s != null) {
			owner.RemoveExternClass(s);
			ExternClasses_ComboBox.removeString(s);
		}
	}
}
