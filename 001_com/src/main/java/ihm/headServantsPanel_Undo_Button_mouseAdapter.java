/*
 * Forwards each mouse click on the Undo button to headServantsPanel.Undo_Button_mouseClicked,
 * which removes one instance.
 */
package ihm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class headServantsPanel_Undo_Button_mouseAdapter extends MouseAdapter
{
	headServantsPanel adaptee;
	headServantsPanel_Undo_Button_mouseAdapter(headServantsPanel adaptee)
	{
		this.adaptee=adaptee;
	}
	@Override
	public void mouseClicked(MouseEvent e)
	{adaptee.Undo_Button_mouseClicked(e);
	}
}
