/*
 * Puts one orange OK button in a flow layout. A click swaps the current object's definePanel out
 * of the main container and puts the objects screen back.
 */
package ihm;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Last row of an object's edition: OK returns to the objects screen.
 */
public class endPanel extends JPanel {
	private static final long serialVersionUID = 3487495895819437L;

	saisiePanel owner;
	JButton OK_Button = new JButton();

	public endPanel(saisiePanel owner) {
		this.owner = owner;
		this.setLayout(new FlowLayout());
		OK_Button.setBackground(Color.orange);
		OK_Button.setText("OK <= objects");
		OK_Button.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				OK_Button_mouseClicked(e);
			}
		});
		this.add(OK_Button);
	}

	/**
	 * Shows the objects screen again in place of this object's definePanel; Next is shown there
	 * only while no object is in error.
	 */
	void OK_Button_mouseClicked(MouseEvent e) {
		definePanel define = owner.owner;
		// owner.owner is the definePanel that holds this row; it is removed before the objects
		// screen is added, so the container holds one screen at a time.
		owner.mainContainer.remove(define);
		owner.mainContainer.add(define.center);
		// Asks the objects panel to recheck errors once the swap is done, before the container is
		// validated and repainted.
		define.owner.setError();
		owner.mainContainer.validate();
		owner.mainContainer.repaint();
	}
}
