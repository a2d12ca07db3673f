/*
 * Forwards each mouse click on the Add inheritance button to the handler on the inheritancePanel
 * it was built with.
 */
package ihm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class inheritancePanel_AddInheritance_Button_mouseAdapter extends MouseAdapter {
  inheritancePanel adaptee;

  inheritancePanel_AddInheritance_Button_mouseAdapter(inheritancePanel adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent e) {
    adaptee.AddInheritance_Button_mouseClicked(e);
  }
}
