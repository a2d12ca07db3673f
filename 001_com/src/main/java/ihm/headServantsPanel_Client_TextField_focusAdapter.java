/*
 * Forwards focus loss on the client name field to headServantsPanel.Client_TextField_focusLost,
 * which compares the client and server names.
 */
package ihm;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class headServantsPanel_Client_TextField_focusAdapter extends FocusAdapter
{
	headServantsPanel adaptee;
	headServantsPanel_Client_TextField_focusAdapter(headServantsPanel adaptee)
	{
		this.adaptee=adaptee;
	}
	@Override
	public void focusLost(FocusEvent e)
	{adaptee.Client_TextField_focusLost(e);}
}
