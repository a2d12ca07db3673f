/*
 * Lets the user type an enum name and a comma list of values, checks both, and stores the
 * resulting IDL line in enumList. Adding registers the name as a type of the owning saisiePanel
 * and removing withdraws it; both then ask the owner to regenerate its IDL with makeIDL. The
 * one-element array enumIndex is shared with enumList and read as the selected row on removal.
 */
package ihm;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel that builds IDL enum lines, e.g. name Color and values "RED, GREEN" give
 * "enum Color {RED, GREEN};". Each new enum name becomes a type of the owner.
 */
public class enumPanel extends JPanel {
	private static final long serialVersionUID = 3487495895819434L;

	saisiePanel owner;
	XYLayout xYLayout1 = new XYLayout();
	JLabel jLabel1 = new JLabel();
	syntaxedTextField NameEnumTextField = new syntaxedTextField();
	JLabel jLabel2 = new JLabel();
	JTextField ValuesTextField = new JTextField();
	JLabel jLabel3 = new JLabel();
	JButton AddEnum_Button = new JButton();
	/**
	 * One-element holder shared with enumList; enumIndex[0] is the row that
	 * RemoveEnum_Button_mouseClicked removes.
	 */
	int[] enumIndex = new int[1];
	linesList enumList = new linesList(enumIndex);
	JButton RemoveEnum_Button = new JButton();

	public enumPanel(saisiePanel owner) {
		this.owner = owner;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(xYLayout1);
		xYLayout1.setWidth(639);
		xYLayout1.setHeight(90);
		jLabel1.setText("enum");
		NameEnumTextField.setText("newEnumName");
		jLabel2.setText("{");
		ValuesTextField.setText("VALUE1, VALUE2");
		jLabel3.setText("};");
		AddEnum_Button.setBackground(Color.orange);
		AddEnum_Button.setText("Add enum");
		AddEnum_Button.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				AddEnum_Button_mouseClicked(e);
			}
		});
		RemoveEnum_Button.setBackground(Color.orange);
		RemoveEnum_Button.setText("Remove enum");
		RemoveEnum_Button.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				RemoveEnum_Button_mouseClicked(e);
			}
		});
		this.setMinimumSize(new Dimension(504, 90));
		this.setPreferredSize(new Dimension(504, 90));
		this.add(jLabel1, new XYConstraints(3, 21, -1, -1));
		this.add(NameEnumTextField, new XYConstraints(47, 18, 127, 25));
		this.add(jLabel2, new XYConstraints(180, 21, -1, -1));
		this.add(ValuesTextField, new XYConstraints(192, 18, 190, 25));
		this.add(jLabel3, new XYConstraints(387, 21, -1, -1));
		this.add(AddEnum_Button, new XYConstraints(435, 17, 125, 25));
		this.add(enumList, new XYConstraints(6, 56, 382, -1));
		this.add(RemoveEnum_Button, new XYConstraints(435, 56, 125, 25));
		this.setBackground(Color.gray);
	}

	/**
	 * Values are the comma separated names of the values field; each must be a plain identifier.
	 */
	void AddEnum_Button_mouseClicked(MouseEvent e) {
		String name = NameEnumTextField.getText();
		if (NameEnumTextField.hasError() || !owner.acceptTypedefName(name)) {
			NameEnumTextField.error();
			return;
		}
		// split drops trailing empty strings, so "A, B," gives A and B. "A,,B" or an empty field
		// gives an empty value, which fails the pattern below.
		String[] values = ValuesTextField.getText().split(",");
		String body = "";
		for (int i = 0; i < values.length; i++) {
			String v = values[i].trim();
			// The first bad value turns the values field red and stops before anything is added.
			if (!v.matches("[A-Za-z][A-Za-z0-9_]*")) {
				ValuesTextField.setForeground(Color.red);
				return;
			}
			body += (i == 0 ? "" : ", ") + v;
		}
		ValuesTextField.setForeground(Color.black);
		String line = "enum " + name + " {" + body + "};";
		// When addString returns false the line is not added, and the name field is marked in
		// error instead of the type being registered.
		if (enumList.addString(line)) {
			// For "enum Color {RED, GREEN};" the type Color is registered before the IDL is
			// rebuilt.
			owner.addType(name, owner.module);
			owner.addPrivateType(name);
			enumList.setSelectedIndex(enumList.getIndex(line));
			owner.makeIDL();
		} else {
			NameEnumTextField.error();
		}
	}

	/**
	 * Removes the selected enum and, through the owner, every line that uses its type.
	 */
	void RemoveEnum_Button_mouseClicked(MouseEvent e) {
		String line = enumList.getStringAt(enumIndex[0]);
		// With no enum selected nothing happens.
		if (line == null) {
			return;
		}
		String type = owner.splitEnum(line);
		owner.removeType(type);
		// A non-empty module means the type may also be known as module::type, so that form is
		// removed too; for example, module M and type Color also remove M::Color.
		if (owner.module.compareTo("") != 0) owner.removeType(owner.module + "::" + type);
		enumList.removeString(line);
		// Removing the name from badWords lets the name field accept it again, since hasError
		// refuses any word badWords holds.
		NameEnumTextField.badWords.removeType(type);
		owner.makeIDL();
	}
}
