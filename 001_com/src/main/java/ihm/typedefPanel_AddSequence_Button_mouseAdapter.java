/*
 * Forwards each mouse click on its button to typedefPanel.AddSequence_Button_mouseClicked, keeping
 * the handling logic inside the panel.
 */
package ihm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class typedefPanel_AddSequence_Button_mouseAdapter extends MouseAdapter {
  typedefPanel adaptee;
  
  typedefPanel_AddSequence_Button_mouseAdapter(typedefPanel adaptee) {
    this.adaptee = adaptee;
  }
  
  @Override
  public void mouseClicked(MouseEvent e) {
    adaptee.AddSequence_Button_mouseClicked(e);
  }
}
