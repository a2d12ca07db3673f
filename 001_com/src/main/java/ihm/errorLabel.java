/*
 * Shows messages in red, and getText returns the last text passed to setText, which is kept in its
 * own field.
 */
package ihm;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * Red label for the wizard's messages. Its text may also be set through the field text; the
 * label shows that value at its next repaint.
 */
public class errorLabel extends JLabel {
	private static final long serialVersionUID = 3487495895819430L;

	String text;

	public errorLabel() {
		super();
		setForeground(Color.red);
	}

	/**
	 * Also revalidates and repaints, so the new text shows at once.
	 */
	void SetText(String s) {
		setText(s);
		revalidate();
		repaint();
	}

	public void setText(String s) {
		text = s;
		super.setText(s);
	}

	public String getText() {
		return text;
	}
}
