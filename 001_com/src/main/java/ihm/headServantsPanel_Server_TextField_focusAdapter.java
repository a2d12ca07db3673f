/*
 * Forwards focus loss on the server name field to headServantsPanel.Server_TextField_focusLost,
 * which compares the server and client names.
 */
package ihm;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class headServantsPanel_Server_TextField_focusAdapter extends FocusAdapter
{
	headServantsPanel adaptee;
	headServantsPanel_Server_TextField_focusAdapter(headServantsPanel adaptee)
	{
		this.adaptee=adaptee;
	}
	@Override
	public void focusLost(FocusEvent e)
	{adaptee.Server_TextField_focusLost(e);
	}
}
