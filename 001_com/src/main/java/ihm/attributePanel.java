/*
 * Swing panel that builds IDL attribute lines from a readonly check box, a typesList type picker
 * and a name field. The picker and the lines list share one-element arrays with the panel. Add
 * attribute composes the line, refuses a name that is already used, adds the line to
 * attributesList and calls owner.makeIDL(). Remove attribute drops the line at the index held in
 * attributeIndex, then regenerates the IDL in the same way.
 */
package ihm;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel that builds the interface's attribute lines, e.g. "attribute long age;" or
 * "readonly attribute string name;", from a type of TypesPanel and a name.
 */
public class attributePanel extends JPanel {
	private static final long serialVersionUID = 3487495895819435L;

	saisiePanel owner;
	boolean bRMI = false;
	boolean bJava = false;
	/**
	 * These are passed by reference to TypesPanel. The add handler reads type[0] as the chosen
	 * type, and a null there means no type is chosen.
	 */
	String[] type = new String[1];
	int[] index = new int[1];
	XYLayout xYLayout1 = new XYLayout();
	JCheckBox Readonly_CheckBox = new JCheckBox();
	JLabel jLabel1 = new JLabel();
	typesList TypesPanel;
	JLabel jLabel2 = new JLabel();
	syntaxedTextField NameTypedefTextField = new syntaxedTextField();
	JButton AddAttribute_Button = new JButton();
	/**
	 * Shared with attributesList, and read by the remove handler as the index of the line to drop.
	 */
	int[] attributeIndex = new int[1];
	linesList attributesList = new linesList(attributeIndex);
	JButton RemoveAttribute_Button = new JButton();

	public attributePanel(saisiePanel owner, boolean bRMI, boolean bJava) {
		this.owner = owner;
		this.bRMI = bRMI;
		this.bJava = bJava;
		// A failure in jbInit is printed and swallowed, which can leave the panel only partly
		// built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// Built here rather than in a field initializer because it needs bRMI and bJava: field
		// initializers run before the constructor body, so both flags would still be false there.
		TypesPanel = new typesList(type, index, bRMI, bJava, false);
		this.setLayout(xYLayout1);
		xYLayout1.setWidth(639);
		xYLayout1.setHeight(90);
		Readonly_CheckBox.setText("readonly");
		Readonly_CheckBox.setBackground(Color.gray);
		jLabel1.setText("attribute");
		jLabel2.setText(";");
		NameTypedefTextField.setText("newAttribute");
		AddAttribute_Button.setBackground(Color.green);
		AddAttribute_Button.setText("Add attribute");
		AddAttribute_Button.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				AddAttribute_Button_mouseClicked(e);
			}
		});
		RemoveAttribute_Button.setBackground(Color.green);
		RemoveAttribute_Button.setText("Remove attribute");
		RemoveAttribute_Button.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				RemoveAttribute_Button_mouseClicked(e);
			}
		});
		this.setMinimumSize(new Dimension(504, 90));
		this.setPreferredSize(new Dimension(504, 90));
		this.add(Readonly_CheckBox, new XYConstraints(3, 18, 80, 25));
		this.add(jLabel1, new XYConstraints(85, 21, -1, -1));
		this.add(TypesPanel, new XYConstraints(140, 18, 127, 25));
		this.add(NameTypedefTextField, new XYConstraints(272, 18, 136, 25));
		this.add(jLabel2, new XYConstraints(410, 21, 7, -1));
		this.add(AddAttribute_Button, new XYConstraints(435, 17, 140, 25));
		this.add(attributesList, new XYConstraints(6, 56, 382, -1));
		this.add(RemoveAttribute_Button, new XYConstraints(435, 56, 140, 25));
		this.setBackground(Color.gray);
	}

	void AddAttribute_Button_mouseClicked(MouseEvent e) {
		// Called before type[0] is read, so the check below sees the picker's current state.
		TypesPanel.add();
		String name = NameTypedefTextField.getText();
		// With no type or an invalid name, the field is flagged and nothing is added.
		if (type[0] == null || NameTypedefTextField.hasError()) {
			NameTypedefTextField.error();
			return;
		}
		// An attribute name is declared once, whatever its type or readonly.
		for (int i = 0; i < attributesList.getItemCount(); i++) {
			// Matching on the " name;" suffix catches both "attribute long age;" and "readonly
			// attribute string age;" for the name age. "attribute long agent;" does not match,
			// because it does not end with " age;".
			if (attributesList.getStringAt(i).endsWith(" " + name + ";")) {
				NameTypedefTextField.error();
				return;
			}
		}
		String line = (Readonly_CheckBox.isSelected() ? "readonly " : "") + "attribute " + type[0] + " " + name + ";";
		// When the list refuses the line, the field is flagged. When it accepts it, the new line
		// is selected and the IDL is rebuilt.
		if (attributesList.addString(line)) {
			attributesList.setSelectedIndex(attributesList.getIndex(line));
			owner.makeIDL();
		} else {
			NameTypedefTextField.error();
		}
	}

	void RemoveAttribute_Button_mouseClicked(MouseEvent e) {
		// The IDL is rebuilt right after the removal, so the generated text follows the list.
		attributesList.removeStringAt(attributeIndex[0]);
		owner.makeIDL();
	}
}
