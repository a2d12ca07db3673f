/*
 * Forwards each mouse click on the Define button to the handler on the objectsPanel it was built
 * with.
 */
package ihm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class objectsPanel_Define_Button_mouseAdapter extends MouseAdapter {
  objectsPanel adaptee;

  objectsPanel_Define_Button_mouseAdapter(objectsPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent e) {
    adaptee.Define_Button_mouseClicked(e);
  }
}
