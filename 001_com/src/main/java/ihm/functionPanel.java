/*
 * Builds IDL operation lines in two stages. Parameters are checked and collected in
 * parametersList; then Add function joins them with the chosen return type and name into a line of
 * functionsList and asks the owning saisiePanel to regenerate its IDL. The combo boxes share their
 * choice through one-element arrays (type, mode, paramType), and the lists share their selection
 * through parameterIndex and functionIndex, which the handlers read. Removing a parameter only
 * edits the pending list, while adding or removing a function rebuilds the IDL.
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

/**
 * Panel that builds the interface's operation lines. Parameters are collected first in
 * parametersList ("in long a"); Add function then writes e.g. "long f(in long a, out string b);"
 * and empties parametersList for the next function.
 */
public class functionPanel extends JPanel {
	private static final long serialVersionUID = 3487495895819436L;

	saisiePanel owner;
	boolean bRMI = false;
	boolean bJava = false;
	/**
	 * One-element holders shared with the combo boxes built in jbInit; the handlers read slot 0 as
	 * the current choice.
	 */
	String[] type = new String[1];
	int[] index = new int[1];
	String[] mode = new String[1];
	int[] modeIndex = new int[1];
	String[] paramType = new String[1];
	int[] paramTypeIndex = new int[1];
	XYLayout xYLayout1 = new XYLayout();
	JLabel jLabel1 = new JLabel();
	typesList TypesPanel;
	JLabel jLabel2 = new JLabel();
	syntaxedTextField NameFunctionTextField = new syntaxedTextField();
	JLabel jLabel3 = new JLabel();
	parameter_typesList ModesPanel;
	typesList TypesParamPanel;
	syntaxedTextField NameParamTextField = new syntaxedTextField();
	JButton AddParam_Button = new JButton();
	int[] parameterIndex = new int[1];
	linesList parametersList = new linesList(parameterIndex);
	JButton RemoveParam_Button = new JButton();
	JButton AddFunction_Button = new JButton();
	int[] functionIndex = new int[1];
	linesList functionsList = new linesList(functionIndex);
	JButton RemoveFunction_Button = new JButton();

	public functionPanel(saisiePanel owner, boolean bRMI, boolean bJava) {
		this.owner = owner;
		this.bRMI = bRMI;
		this.bJava = bJava;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// The return type list and the parameter type list differ only in the last constructor
		// flag.
		TypesPanel = new typesList(type, index, bRMI, bJava, true);
		ModesPanel = new parameter_typesList(mode, modeIndex);
		TypesParamPanel = new typesList(paramType, paramTypeIndex, bRMI, bJava, false);
		this.setLayout(xYLayout1);
		xYLayout1.setWidth(639);
		xYLayout1.setHeight(170);
		jLabel1.setText("Return type");
		jLabel2.setText("Function name");
		NameFunctionTextField.setText("newFunction");
		jLabel3.setText("Parameter");
		NameParamTextField.setText("newParameter");
		AddParam_Button.setBackground(Color.cyan);
		AddParam_Button.setText("Add parameter");
		AddParam_Button.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				AddParam_Button_mouseClicked(e);
			}
		});
		RemoveParam_Button.setBackground(Color.cyan);
		RemoveParam_Button.setText("Remove parameter");
		RemoveParam_Button.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				RemoveParam_Button_mouseClicked(e);
			}
		});
		AddFunction_Button.setBackground(Color.green);
		AddFunction_Button.setText("Add function");
		AddFunction_Button.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				AddFunction_Button_mouseClicked(e);
			}
		});
		RemoveFunction_Button.setBackground(Color.green);
		RemoveFunction_Button.setText("Remove function");
		RemoveFunction_Button.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				RemoveFunction_Button_mouseClicked(e);
			}
		});
		this.setMinimumSize(new Dimension(504, 170));
		this.setPreferredSize(new Dimension(504, 170));
		this.add(jLabel1, new XYConstraints(47, 2, -1, -1));
		this.add(TypesPanel, new XYConstraints(6, 18, 150, 25));
		this.add(jLabel2, new XYConstraints(190, 2, -1, -1));
		this.add(NameFunctionTextField, new XYConstraints(165, 18, 150, 25));
		this.add(jLabel3, new XYConstraints(6, 52, -1, -1));
		this.add(ModesPanel, new XYConstraints(6, 68, 70, 25));
		this.add(TypesParamPanel, new XYConstraints(80, 68, 150, 25));
		this.add(NameParamTextField, new XYConstraints(235, 68, 150, 25));
		this.add(AddParam_Button, new XYConstraints(435, 68, 150, 25));
		this.add(parametersList, new XYConstraints(6, 100, 382, -1));
		this.add(RemoveParam_Button, new XYConstraints(435, 100, 150, 25));
		this.add(AddFunction_Button, new XYConstraints(435, 17, 150, 25));
		this.add(functionsList, new XYConstraints(6, 136, 382, -1));
		this.add(RemoveFunction_Button, new XYConstraints(435, 136, 150, 25));
		this.setBackground(Color.gray);
	}

	void AddParam_Button_mouseClicked(MouseEvent e) {
		// These add() calls run before the checks, which read mode[0] and paramType[0]; a null in
		// either refuses the parameter.
		ModesPanel.add();
		TypesParamPanel.add();
		String name = NameParamTextField.getText();
		if (mode[0] == null || paramType[0] == null || NameParamTextField.hasError()) {
			NameParamTextField.error();
			return;
		}
		// A parameter name is used once per function.
		for (int i = 0; i < parametersList.getItemCount(); i++) {
			// The name is the last word of each line. With "in long a" already listed, another a
			// is refused, while a new name b passes because the line does not end with " b".
			if (parametersList.getStringAt(i).endsWith(" " + name)) {
				NameParamTextField.error();
				return;
			}
		}
		String param = mode[0] + " " + paramType[0] + " " + name;
		parametersList.addString(param);
		parametersList.setSelectedIndex(parametersList.getIndex(param));
	}

	void RemoveParam_Button_mouseClicked(MouseEvent e) {
		// Removes the row in parameterIndex[0]. The IDL is not rebuilt because pending parameters
		// are not part of it yet.
		parametersList.removeStringAt(parameterIndex[0]);
	}

	void AddFunction_Button_mouseClicked(MouseEvent e) {
		TypesPanel.add();
		String name = NameFunctionTextField.getText();
		if (type[0] == null || NameFunctionTextField.hasError()) {
			NameFunctionTextField.error();
			return;
		}
		// One operation per name: IDL has no overloading.
		for (int i = 0; i < functionsList.getItemCount(); i++) {
			// "long f(in long a);" contains " f(", so any new function named f is refused,
			// whatever its return type or parameters.
			if (functionsList.getStringAt(i).contains(" " + name + "(")) {
				NameFunctionTextField.error();
				return;
			}
		}
		String params = "";
		// Parameters are joined in list order with ", "; with no parameters the line is, for
		// example, "void g();".
		for (int i = 0; i < parametersList.getItemCount(); i++) {
			params += (i == 0 ? "" : ", ") + parametersList.getStringAt(i);
		}
		String line = type[0] + " " + name + "(" + params + ");";
		functionsList.addString(line);
		functionsList.setSelectedIndex(functionsList.getIndex(line));
		// The list is emptied only after a successful add, so a refused function keeps its
		// parameters for another try.
		parametersList.removeAllStrings();
		owner.makeIDL();
	}

	void RemoveFunction_Button_mouseClicked(MouseEvent e) {
		// functionIndex[0] gives the selected row to remove; the IDL is rebuilt after the removal.
		functionsList.removeStringAt(functionIndex[0]);
		owner.makeIDL();
	}
}
