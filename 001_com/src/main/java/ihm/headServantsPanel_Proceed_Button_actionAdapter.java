/*
 * Forwards action events of the Proceed button to
 * headServantsPanel.Proceed_Button_actionPerformed; the Proceed work itself starts from the mouse
 * adapter.
 */
package ihm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class headServantsPanel_Proceed_Button_actionAdapter implements ActionListener
{
	headServantsPanel adaptee;
	headServantsPanel_Proceed_Button_actionAdapter(headServantsPanel adaptee)
	{
		this.adaptee=adaptee;
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{adaptee.Proceed_Button_actionPerformed(e);
	}
}
