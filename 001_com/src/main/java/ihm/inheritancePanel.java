/*
 * Lets the user pick base classes for the interface being edited in a saisiePanel. Two classList
 * combos hold the available classes and the chosen ones, and the Add and Remove buttons move the
 * selected name between them. After each move, reWriteInterface rebuilds the header text
 * "interface Name : Base1, Base2" on the owner's label and asks the owner to regenerate its IDL.
 * Both lists are created in jbInit, so the constructor must run it before any click handler can
 * work.
 */
package ihm;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class inheritancePanel extends JPanel {
   private static final long serialVersionUID = 3487495895819421L;

   /**
    * The panel whose interface this one edits; its Object name heads the generated header, and its
    * label shows the result.
    */
   saisiePanel owner;
   
   /**
    * clazz and index are one-element arrays handed to the ClassList constructor; being arrays, the
    * list receives the same objects rather than copies.
    */
   String [] clazz = new String[1];
   String [] name = new String[1];
   int [] index = new int[1];

   boolean bRMI = false;
   JLabel jLabel1 = new JLabel();
   classList ClassList;
   XYLayout xYLayout1 = new XYLayout();

   /**
    * typeSequence and indexSequence play the same role for InheritanceList.
    */
   String [] typeSequence = new String[1];
   String [] nameSequence = new String[1];
   int [] indexSequence = new int[1];
   classList InheritanceList;
   JLabel jLabel7 = new JLabel();
   JButton RemoveInheritance_Button = new JButton();
   JButton AddInheritance_Button = new JButton();
   int [] typedefIndex = new int[1];
   boolean bJava = false;

   public inheritancePanel(saisiePanel owner, boolean bRMI, boolean bJava) {
	   super();
	   this.owner = owner;
	   this.bRMI = bRMI;
	   this.bJava = bJava;
	   try  {
		   jbInit();
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
   }
   private void jbInit() throws Exception {
      ClassList = new classList(clazz, index, bRMI, bJava, false);
      InheritanceList = new classList(typeSequence, indexSequence, bRMI, bJava, false);
      this.setLayout(xYLayout1);
      jLabel1.setText("Class");
      jLabel1.setFont(new java.awt.Font("MS Sans Serif", 0, 11));
      ClassList.setMinimumSize(new Dimension(61, 22));
      ClassList.setPreferredSize(new Dimension(61, 22));
      xYLayout1.setWidth(639);
      xYLayout1.setHeight(140);
      InheritanceList.setPreferredSize(new Dimension(61, 22));
      InheritanceList.setMinimumSize(new Dimension(61, 22));
      jLabel7.setPreferredSize(new Dimension(100, 15));
      jLabel7.setVerifyInputWhenFocusTarget(true);
      jLabel7.setText("Inheritance list");
      jLabel7.setFont(new java.awt.Font("MS Sans Serif", 0, 11));
      RemoveInheritance_Button.setBackground(Color.cyan);
      RemoveInheritance_Button.setText("Remove inheritance");
      RemoveInheritance_Button.setFont(new java.awt.Font("MS Sans Serif", 0, 11));
      RemoveInheritance_Button.addMouseListener(new inheritancePanel_RemoveInheritance_Button_mouseAdapter(this));
      AddInheritance_Button.setBackground(Color.cyan);
      AddInheritance_Button.setText("Add inheritance");
      AddInheritance_Button.setFont(new java.awt.Font("MS Sans Serif", 0, 11));
      AddInheritance_Button.addMouseListener(new inheritancePanel_AddInheritance_Button_mouseAdapter(this));
      this.setMinimumSize(new Dimension(504, 137));
      this.setPreferredSize(new Dimension(504, 137));
      this.add(RemoveInheritance_Button, new XYConstraints(202, 67, 152, -1));
      this.add(jLabel1, new XYConstraints(85, 6, -1, -1));
      this.add(ClassList, new XYConstraints(44, 22, 142, 25));
      this.add(AddInheritance_Button, new XYConstraints(202, 22, 152, -1));
      this.add(jLabel7, new XYConstraints(71, 53, -1, -1));
      this.add(InheritanceList, new XYConstraints(44, 66, 142, 25));
      this.setBackground(Color.gray);
   }

   void reWriteInterface() {
	   // With no inherited classes the header stays "interface Name"; for example, Object "A" with
	   // the list B, C gives "interface A : B, C".
	   String res = "interface " + owner.Object;

	   boolean first = true;
	   for(int i = 0; i < InheritanceList.getClassCount(); i++) {
		   // The first base is preceded by " : " and each later one by ", ".
		   if(first) {
			   res = "interface " + owner.Object + " : " + InheritanceList.getClassAt(i);
			   first = false;
		   } else {
			   res += ", " + InheritanceList.getClassAt(i);
		   }
	   }
	   owner.jLabel1.setText(res);
	   owner.makeIDL();
   }

   void AddInheritance_Button_mouseClicked(MouseEvent e) {
	   // The name is added to the inheritance list before it leaves the class list, then the
	   // header is rebuilt so it matches the new contents.
	   String select = ClassList.getSelectedString();
	   InheritanceList.addClass(select);
	   ClassList.removeClass(select);
	   reWriteInterface();
   }

   void RemoveInheritance_Button_mouseClicked(MouseEvent e) {
	   // Mirror of the add handler: the selected base goes back to the class list, and the header
	   // is rebuilt without it.
	   String select = InheritanceList.getSelectedString();
	   InheritanceList.removeClass(select);
	   ClassList.addClass(select);
	   reWriteInterface();
   }
}
