/*
 * Forwards each mouse click on the Back button to headServantsPanel.Back_Button_mouseClicked,
 * where the handling itself is done.
 */
package ihm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class headServantsPanel_Back_Button_mouseAdapter extends MouseAdapter
{
	headServantsPanel adaptee;
	headServantsPanel_Back_Button_mouseAdapter(headServantsPanel adaptee)
	{
		this.adaptee=adaptee;
	}
	@Override
	public void mouseClicked(MouseEvent e)
	{adaptee.Back_Button_mouseClicked(e);}
}
