/*
 * Forwards each mouse click on the Remove button to the handler on the objectsPanel it was built
 * with.
 */
package ihm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class objectsPanel_RemoveObject_Button_mouseAdapter extends MouseAdapter {
  objectsPanel adaptee;

  objectsPanel_RemoveObject_Button_mouseAdapter(objectsPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent e) {
    adaptee.RemoveObject_Button_mouseClicked(e);
  }
}
