/*
 * Modal Swing dialog that collects one name and value pair and passes it to its ISetParam target.
 * Callers fill the name list with setParamName and then call showDialog, which blocks until OK is
 * pressed with both fields filled or Cancel hides the dialog. The dialog is hidden, never disposed
 * here, so it can be shown again with its names kept.
 */
package com.torvelio.tools.cluster;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * A small modal dialog asking for one parameter: a name (chosen from the names set with
 * setParamName, or typed) and a value. OK hands them to the ISetParam target.
 */
@SuppressWarnings("serial")
public class SetParamDialog extends JDialog
{
	/**
	 * Public, and created before nameCombo, which is built on it, so names added directly or
	 * through setParamName appear in the combo at once.
	 */
	public DefaultComboBoxModel comboModel = new DefaultComboBoxModel();

	private final ISetParam target;
	private final JComboBox nameCombo = new JComboBox(comboModel);
	private final JTextField valueField = new JTextField(12);

	public SetParamDialog(ISetParam target)
	{
		// The target serves as owner when it is a window; otherwise the dialog has no owner.
		this(target, target instanceof Window ? (Window) target : null);
	}

	public SetParamDialog(ISetParam target, JDialog owner)
	{
		this(target, (Window) owner);
	}

	private SetParamDialog(ISetParam target, Window owner)
	{
		// Application modal, so setVisible(true) in showDialog blocks until the dialog is hidden.
		super(owner, "Set Parameter", ModalityType.APPLICATION_MODAL);
		this.target = target;
		// Editable so that a name missing from the list can be typed.
		nameCombo.setEditable(true);

		JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
		fields.setBorder(new EmptyBorder(8, 8, 8, 8));
		fields.add(new JLabel(ResourcesInfo.PARAM_NAME));
		fields.add(nameCombo);
		fields.add(new JLabel(ResourcesInfo.PARAM_VALUE));
		fields.add(valueField);

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				apply();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Pressing Enter in either field presses OK.
		getRootPane().setDefaultButton(okButton);
		pack();
	}

	/** Adds a parameter name to the names offered, once. */
	public void setParamName(String name)
	{
		// Null is ignored and duplicates are found with equals, so adding the same name again
		// changes nothing.
		if (name != null && comboModel.getIndexOf(name) < 0)
			comboModel.addElement(name);
	}

	/** Shows the dialog with an empty value, next to its owner (or the target component). */
	public void showDialog()
	{
		// Only the value is cleared; the name last chosen or typed stays in the combo.
		valueField.setText("");
		setLocationRelativeTo(getOwner() != null ? getOwner() : (target instanceof Component ? (Component) target : null));
		setVisible(true);
	}

	private void apply()
	{
		// Reads the editor rather than the selection, so typed text counts even before it is
		// committed.
		Object item = nameCombo.getEditor().getItem();
		String name = item == null ? "" : item.toString().trim();
		String value = valueField.getText().trim();
		// Both parts are required after trimming, so a name of spaces only fails. The warning
		// keeps the dialog open and the target is not called.
		if (name.length() == 0 || value.length() == 0)
		{
			JOptionPane.showMessageDialog(this, "Enter a parameter name and value.", "Set Parameter",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		target.setParams(name, value);
		setVisible(false);
	}
}
