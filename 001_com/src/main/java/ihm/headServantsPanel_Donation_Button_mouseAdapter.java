/*
 * Forwards each mouse click on the Donation button to
 * headServantsPanel.Donation_Button_mouseClicked, which opens the page in a browser.
 */
package ihm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class headServantsPanel_Donation_Button_mouseAdapter extends MouseAdapter
{
	headServantsPanel adaptee;
	headServantsPanel_Donation_Button_mouseAdapter(headServantsPanel adaptee)
	{
		this.adaptee=adaptee;
	}
	@Override
	public void mouseClicked(MouseEvent e)
	{adaptee.Donation_Button_mouseClicked(e);
	}
}
