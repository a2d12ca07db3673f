/*
 * Drop-down of definePanel objects backed by a DefaultComboBoxModel. Each selection event writes
 * the chosen panel and its position into the one-element choice and index arrays supplied by the
 * caller. The owner therefore reads the current selection from its own arrays.
 */
package ihm;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class objectsList extends JComponent implements ActionListener {
   private static final long serialVersionUID = 3487495895819412L;

   JComboBox List;
   BorderLayout borderLayout1= new BorderLayout();
   DefaultComboBoxModel listModel = new DefaultComboBoxModel();
   /**
    * Private defaults used only by the no-argument constructor; the other constructor replaces
    * them with the caller's arrays.
    */
   definePanel [] choice = new definePanel[1];
   int [] index = new int[1];

   public objectsList() {
	   super();
      try  {
         jbInit();
      } catch(Exception e) {
         e.printStackTrace();
      }
   }
   
   public objectsList(definePanel[] choice, int[] index) {
	   super();
	   this.choice = choice;
	   this.index = index;
	   try  {
		   jbInit();
	   } catch(Exception e) {
		   e.printStackTrace();
	   }
   }

   private void jbInit() throws Exception {
      //set listModel to the List ComboBox; List contains objects
      List = new JComboBox(listModel);
      this.setLayout(borderLayout1);

      // Registering the action listener
      List.addActionListener(this);
      this.add(List, BorderLayout.NORTH);
   }

// Method invoked to handle action events
   public void actionPerformed(ActionEvent e) {
      // cast the source as a Java Combo Box
      JComboBox combo = (JComboBox) e.getSource();
      choice[0] = (definePanel) combo.getSelectedItem();
      index[0] = combo.getSelectedIndex();
   }
   
   //choice[0] contains the selected item (An object)
   void add() {
	   choice[0] = (definePanel) List.getSelectedItem();
   }

   /**
    * Duplicates are judged by identity through isIn, so a distinct panel that happens to be equal
    * is still added; returns whether the model grew.
    */
   boolean addObject(definePanel obj) {
	   boolean b = true;
	   if (isIn(obj)) {
		   b = false;
	   }
	   if (b) {
		   listModel.addElement(obj);
		   List.validate();
	   }
	   return b;
   }

   void removeType(int index) {
	   // A negative index, such as -1 when nothing is selected, is ignored. After a removal,
	   // index[0] is re-read and becomes -1 once the list is empty.
	   if ((index>=0)) {
		   listModel.removeElementAt(index);
		   List.validate();
		   this.index[0] = List.getSelectedIndex();
	   }
   }

   void removeType(String type) {
	   listModel.removeElement(type);
   }

   definePanel getItemAt(int index) {
	   return (definePanel) List.getItemAt(index);
   }

   int getItemCount() {
	   return List.getItemCount();
   }

   void removeAllItems() {
	   List.removeAllItems();
	   listModel.removeAllElements();
	   List.validate();
   }

   /**
    * Linear scan comparing references with ==, so only the very same panel counts as present.
    */
   boolean isIn(definePanel df) {
	   boolean b = false;
	   for (int i=0; i < getItemCount(); i++) {
		   if (df == getItemAt(i)) {
	           b = true;
	           break;
		   }
	   }
	   return b;
   }
}
