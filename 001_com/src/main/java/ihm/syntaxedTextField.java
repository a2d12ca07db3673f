/*
 * Checks names on demand with hasError, which also colours the field. Any forced error is cleared
 * whenever the document changes, whether by typing or by setText.
 */
package ihm;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text field for an IDL name: a letter followed by letters, digits or '_', not one of badWords
 * (the IDL basic type names plus the words the wizard adds). error() marks the current text as
 * refused until it is edited; berror may also be set by the owner. A refused name is shown in red.
 */
public class syntaxedTextField extends JTextField {
	private static final long serialVersionUID = 3487495895819431L;

	/**
	 * Its arrays belong to this field alone; names are added and removed from outside, for example
	 * by enumPanel.
	 */
	typesList badWords = new typesList(new String[1], new int[1], false, false, true);
	boolean berror = false;

	public syntaxedTextField() {
		super();
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { edited(); }
			public void removeUpdate(DocumentEvent e) { edited(); }
			public void changedUpdate(DocumentEvent e) { edited(); }
		});
	}

	private void edited() {
		berror = false;
		setForeground(Color.black);
	}

	boolean hasError() {
		String s = getText();
		// The pattern accepts "a1" and "x_y" but refuses "1a", "_a" and the empty string.
		boolean bad = berror || !s.matches("[A-Za-z][A-Za-z0-9_]*") || badWords.isIn(s);
		setForeground(bad ? Color.red : Color.black);
		return bad;
	}

	void error() {
		berror = true;
		setForeground(Color.red);
	}

	void noError() {
		berror = false;
		setForeground(Color.black);
	}
}
