/*
 * Forwards each combo box action to headServantsPanel.Objects_ComboBox_actionPerformed, so the
 * instances field follows the selected object.
 */
package ihm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class headServantsPanel_Objects_ComboBox_actionAdapter implements ActionListener
{
	headServantsPanel adaptee;
	headServantsPanel_Objects_ComboBox_actionAdapter(headServantsPanel adaptee)
	{
		this.adaptee=adaptee;
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{adaptee.Objects_ComboBox_actionPerformed(e);
	}
}
