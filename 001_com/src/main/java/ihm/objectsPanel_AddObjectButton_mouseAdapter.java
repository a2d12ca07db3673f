/*
 * Forwards each mouse click on the Add button to the handler on the objectsPanel it was built
 * with.
 */
package ihm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class objectsPanel_AddObjectButton_mouseAdapter extends MouseAdapter {
  objectsPanel adaptee;

  objectsPanel_AddObjectButton_mouseAdapter(objectsPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent e) {
    adaptee.AddObjectButton_mouseClicked(e);
  }
}
