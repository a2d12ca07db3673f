package ihm;

import java.awt.Color;

import javax.swing.JTextField;

/**
 * Text field for the e-mail address the builder's answer is filed under: name@domain.tld, shown
 * in red when it is not of that form.
 */
public class E_mailTextField extends JTextField {
	private static final long serialVersionUID = 3487495895819432L;

	public E_mailTextField() {
		super();
	}

	boolean hasError() {
		boolean bad = !getText().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
		setForeground(bad ? Color.red : Color.black);
		return bad;
	}
}
