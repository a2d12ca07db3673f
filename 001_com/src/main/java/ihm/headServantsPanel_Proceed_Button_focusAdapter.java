/*
 * Forwards focus loss on the Proceed button to headServantsPanel.Proceed_Button_focusLost, which
 * clears the status line.
 */
package ihm;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class headServantsPanel_Proceed_Button_focusAdapter extends FocusAdapter
{
	headServantsPanel adaptee;
	headServantsPanel_Proceed_Button_focusAdapter(headServantsPanel adaptee)
	{
		this.adaptee=adaptee;
	}
	@Override
	public void focusLost(FocusEvent e)
	{adaptee.Proceed_Button_focusLost(e);
	}
}
