/*
 * Forwards each mouse click on the H Servant button to
 * headServantsPanel.H_Servant_Button_mouseClicked, which adds one instance.
 */
package ihm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class headServantsPanel_H_Servant_Button_mouseAdapter extends MouseAdapter
{
	headServantsPanel adaptee;
	headServantsPanel_H_Servant_Button_mouseAdapter(headServantsPanel adaptee)
	{
		this.adaptee=adaptee;
	}
	@Override
	public void mouseClicked(MouseEvent e)
	{adaptee.H_Servant_Button_mouseClicked(e);
	}
}
