/*
 * Centers one objectsPanel inside a GridBagLayout and hands itself to that panel, which removes
 * this wrapper from the main container when switching screens.
 */
package ihm;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class objectsPanelCenter extends JPanel {
   private static final long serialVersionUID = 3487495895819414L;

   GridBagLayout gridBagLayout1 = new GridBagLayout();
   objectsPanel jPanel1;
   boolean bRMI = false;

   public objectsPanelCenter(Container mainContainer, boolean bRMI, boolean bserver_cpp, boolean bserver_java, boolean bclient_cpp, boolean bclient_java, boolean bhttp_tunneling_java, int corba_distrib) {
      super();
      this.bRMI = bRMI;
      // Built before jbInit, which sizes it and adds it.
      jPanel1 = new objectsPanel(this, mainContainer, bRMI, bserver_cpp, bserver_java, bclient_cpp, bclient_java, bhttp_tunneling_java, corba_distrib);
      try  {
         jbInit();
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   private void jbInit() throws Exception {
      this.setLayout(gridBagLayout1);
      // In RMI mode the objectsPanel also places an extern classes panel at y 320, so both get 500
      // pixels of height instead of 240.
      if (bRMI) {
          jPanel1.setMinimumSize(new Dimension(520, 500));
          jPanel1.setPreferredSize(new Dimension(520, 500));
          this.setMinimumSize(new Dimension(520, 500));
          this.setPreferredSize(new Dimension(520, 500));
      } else {
          jPanel1.setMinimumSize(new Dimension(520, 240));
          jPanel1.setPreferredSize(new Dimension(520, 240));
          this.setMinimumSize(new Dimension(520, 240));
          this.setPreferredSize(new Dimension(520, 240));
      }
      // Zero weights with fill NONE keep the panel at its preferred size, centered in the
      // available space.
      this.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
   }
}
