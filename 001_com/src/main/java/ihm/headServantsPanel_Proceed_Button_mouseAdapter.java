/*
 * Forwards each mouse click on the Proceed button to
 * headServantsPanel.Proceed_Button_mouseClicked, which starts the worker thread.
 */
package ihm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class headServantsPanel_Proceed_Button_mouseAdapter extends MouseAdapter
{
	headServantsPanel adaptee;
	headServantsPanel_Proceed_Button_mouseAdapter(headServantsPanel adaptee)
	{
		this.adaptee=adaptee;
	}
	@Override
	public void mouseClicked(MouseEvent e)
	{adaptee.Proceed_Button_mouseClicked(e);
	}
}
