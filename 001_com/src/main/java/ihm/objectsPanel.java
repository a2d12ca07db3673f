package ihm;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * First step of the wizard: collects a module name and object names, builds one definePanel per
 * object, and hands control to the define or next screen.
 */
public class objectsPanel extends JPanel {
   private static final long serialVersionUID = 3487495895819413L;
   
   syntaxedTextField NameObjectTextField = new syntaxedTextField();
   JLabel jLabel3 = new JLabel();
   XYLayout xYLayout1 = new XYLayout();
   JButton AddObjectButton = new JButton();
   JLabel jLabel4 = new JLabel();
   objectsList List;
   linesList namesList;
   JButton RemoveObject_Button = new JButton();
   JButton Define_Button = new JButton();
   errorLabel ErrorLabel = new errorLabel();
   String [] name = new String[1];
   String[] objectsNames;
   definePanel[] choice = new definePanel[1];
   /**
    * Shared by both List and namesList, so one slot tracks the selection for the two lists.
    */
   int[] index = new int[1];
   JLabel Title_Label = new JLabel();
   syntaxedTextField moduleTextField = new syntaxedTextField();
   JLabel jLabel1 = new JLabel();
   RMIExternClassesPanel ExternPanel;
   
   Container mainContainer;
   boolean bRMI = true;
   boolean bserver_cpp;
   boolean bserver_java;
   boolean bclient_cpp;
   boolean bclient_java;
   boolean bhttp_tunneling_java;
   int corba_distrib;
   
   objectsPanelCenter center;
   JButton Next_Button = new JButton();
   headServantsCenter _ui;

   public objectsPanel(objectsPanelCenter center, Container mainContainer, boolean bRMI, boolean bserver_cpp, boolean bserver_java, boolean bclient_cpp, boolean bclient_java, boolean bhttp_tunneling_java, int corba_distrib) {
      super();
      this.center = center;
      this.mainContainer = mainContainer;
      this.bRMI = bRMI;
      this.bserver_cpp = bserver_cpp;
      this.bserver_java = bserver_java;
      this.bclient_cpp = bclient_cpp;
      this.bclient_java = bclient_java;
      this.bhttp_tunneling_java = bhttp_tunneling_java;
      this.corba_distrib = corba_distrib;
      try {
         jbInit();
      } catch(Exception e) {
         e.printStackTrace();
      }
   }
   private void jbInit() throws Exception {
      List = new objectsList(choice, index);
      namesList = new linesList(index);
      namesList.removeAllItems();
      //words reserved that are not accepted in the interface module
      moduleTextField.badWords.addType("client_");
      moduleTextField.badWords.addType("client_full");
      moduleTextField.badWords.addType("common");
      moduleTextField.badWords.addType("idl");
      moduleTextField.badWords.addType("interfaces_");
      moduleTextField.badWords.addType("server_");
      moduleTextField.badWords.addType("server_full");
      moduleTextField.badWords.addType("servlet");
      moduleTextField.badWords.addType("servlet_");
      moduleTextField.badWords.addType("servlets");
      // ExternPanel exists only in RMI mode; every later use must check bRMI first.
      if(bRMI) {
    	  ExternPanel = new RMIExternClassesPanel(this);
      }
      List.setVisible(false);
      this.setLayout(xYLayout1);
      jLabel3.setText("objectName");
      NameObjectTextField.setToolTipText("");
      NameObjectTextField.setText("newObjectName");
      xYLayout1.setWidth(516);
      xYLayout1.setHeight(188);
      AddObjectButton.setBackground(Color.yellow);
      AddObjectButton.setMaximumSize(new Dimension(125, 25));
      AddObjectButton.setMinimumSize(new Dimension(125, 25));
      AddObjectButton.setPreferredSize(new Dimension(125, 25));
      AddObjectButton.setActionCommand("Add parameter");
      AddObjectButton.setText("Add");
      AddObjectButton.addMouseListener(new objectsPanel_AddObjectButton_mouseAdapter(this));
      jLabel4.setForeground(Color.blue);
      jLabel4.setText("objects list");
      RemoveObject_Button.setBackground(Color.yellow);
      RemoveObject_Button.setText("Remove");
      RemoveObject_Button.addMouseListener(new objectsPanel_RemoveObject_Button_mouseAdapter(this));
      Define_Button.setBackground(Color.orange);
      Define_Button.setText("Define");
      Define_Button.addMouseListener(new objectsPanel_Define_Button_mouseAdapter(this));
      this.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
      this.setMinimumSize(new Dimension(500, 270));
      this.setPreferredSize(new Dimension(500, 270));
      Title_Label.setForeground(Color.red);
      Title_Label.setText("Objects definition");
      jLabel1.setText("package / module");
      Next_Button.setBackground(Color.red);
      Next_Button.setAlignmentX((float) 0.0);
      Next_Button.setText("Next");
      Next_Button.addMouseListener(new objectsPanel_Next_Button_mouseAdapter(this));
      ErrorLabel.SetText("");

      this.add(List, new XYConstraints(185, 140, 172, 28));
      if(bRMI) {
    	  this.add(ExternPanel, new XYConstraints(150, 320, 351, 112));
      }
      this.add(Title_Label, new XYConstraints(214, 4, -1, -1));
      this.add(NameObjectTextField, new XYConstraints(169, 59, 172, 24));
      this.add(Define_Button, new XYConstraints(444, 102, -1, -1));
      this.add(namesList, new XYConstraints(169, 102, 172, 28));
      this.add(AddObjectButton, new XYConstraints(348, 58, 74, -1));
      this.add(RemoveObject_Button, new XYConstraints(349, 102, -1, -1));
      this.add(jLabel3, new XYConstraints(230, 42, -1, -1));
      this.add(jLabel4, new XYConstraints(230, 86, -1, -1));
      this.add(moduleTextField, new XYConstraints(4, 59, 153, 24));
      this.add(jLabel1, new XYConstraints(39, 42, -1, -1));
      this.add(Next_Button, new XYConstraints(225, 151, -1, -1));
      this.add(ErrorLabel, new XYConstraints(65, 186, 387, 19));
   }

   /**
    * Next stays hidden while any object's SaisiePanel is flagged in error.
    */
   void setError() {
	   boolean res = false;
	   //Loop on all the definePanel associated to the interface to see if there is one in error
	   for(int j=0; j<List.getItemCount(); j++) {
		   if (List.getItemAt(j).SaisiePanel.error) {
			   res = true;
			   break;
		   }
	   }
	   if(res) {
           ErrorLabel.text = "Cyclic redundancy : resolve before continuing";
           Next_Button.setVisible(false);
       } else {
           ErrorLabel.text = "";
           Next_Button.setVisible(true);
       }
   }

   void add() {
	   //name[0] contains the name typed for the new object
	   name[0]=NameObjectTextField.getText();
   }

   /**
    * The module must be non-empty and valid before any object is added; once accepted it is
    * locked, so all objects share one module.
    */
   void AddObjectButton_mouseClicked(MouseEvent e) {
      jLabel1.setForeground(Color.black);
      if (moduleTextField.getText().compareTo("")!=0 && !(moduleTextField.hasError())){
          moduleTextField.setEditable(false);
      } else {
          jLabel1.setForeground(Color.red);
          return;
      }
      add();
      if (!(NameObjectTextField.hasError())) {
          //get the module name
          String module = moduleTextField.getText();
          String fullName = name[0];
          // A name already in namesList is refused and the name field is marked in error.
          if (namesList.addString(fullName)) {
              namesList.validate();
              if (!(moduleTextField.hasError())) {
            	  //Loop on the elements of List
                  for(int j=0; j<List.getItemCount(); j++) {
                      //add the new name as a private type of the current element
                      List.getItemAt(j).SaisiePanel.addPrivateType(fullName);
                  }
                      
                  //create a new definePanel : Link to saisiePanel which describes the characteristics, attributes of an object
                  definePanel obj = new definePanel(center, module, namesList, List, name[0], mainContainer, this, bRMI, bRMI || bserver_java || bclient_java);
                  //Add the new element in List : The list of the created objects
                  List.addObject(obj);
                  //The object obj has now the list of the objects
                  obj.setObjects(List);
                  int i = namesList.getIndex(fullName);
                  namesList.setSelectedIndex(i);
              }
              NameObjectTextField.noError();
          }
          else {
              NameObjectTextField.error();
          }
      }
   }

   /**
    * Relies on index[0] pointing at the selected object in List; the name is removed from
    * namesList by value, the object from List by position.
    */
   void RemoveObject_Button_mouseClicked(MouseEvent e) {
       int i = index[0];
       if (List.getItemAt(i) == null) return;
       //get the name of the current selected object
       String s = List.getItemAt(i).Object;
       //remove this name from the list of the names
       namesList.removeString(s);
       //remove this name from the list of the words reserved
       NameObjectTextField.badWords.removeString(s);
       namesList.validate();
       //remove the current selected object->from List
       List.removeType(i);
       List.validate();
       NameObjectTextField.noError();
   }

   /**
    * In RMI mode every extern class is pushed to all objects before the selected one is shown.
    */
   void Define_Button_mouseClicked(MouseEvent e) {

       if(bRMI) {
           for(int i=0;i<ExternPanel.ExternClasses_ComboBox.getItemCount();i++) {
               AddExternClass(ExternPanel.ExternClasses_ComboBox.getStringAt(i));
           }
       }
       
       //choice[0] contains the object selected in the list
	   choice[0] = List.getItemAt(index[0]);
	   // JComboBox.getItemAt returns null for an out-of-range index, in which case nothing is
	   // shown.
	   if (choice[0] != null) {
		   //give the selected definePanel the list of objects
		   choice[0].setObjects(List);
		   //display the definePanel containing the attributes, characteristics of the object and remove the firstPanel
		   mainContainer.remove(this);
		   mainContainer.remove(center);
		   mainContainer.add(choice[0]);
		   mainContainer.validate();
		   choice[0].setVisible(true);
		   mainContainer.repaint();
	   }
   }

   /**
    * Recursively collects into list everything reachable through the includes of object, looked up
    * at the same position in List as the name has in namesList.
    */
   void subIncludes(typesList list, String object) {
	   //get the index of the interface
	   int k = namesList.getIndex(object);
	   if((List.getItemCount() > 0) && (namesList.getItemCount() > 0) && k >= 0) {
		   // Get the list of types imported by the interface
		   typesList includes = List.getItemAt(k).SaisiePanel.includes;
		   if(includes != null && list != null) {
			   // Loop on the list of imported types
			   for(int i=0; i<includes.getItemCount(); i++) {
				   // add the imported type to the list of types
				   list.addType(includes.getStringAt(i));
			   }
			   for(int i=0; i<includes.getItemCount(); i++) {
				   try {
					   String s = includes.getStringAt(i);
					   // On cyclic includes this recursion never ends; StackOverflowError is an
					   // Error, not an Exception, so it passes the catch below and reaches
					   // resolveIncludes.
					   if (object.compareTo(s)!=0) {
						   subIncludes(list, s);
					   }
				   } catch(Exception e) {
					   return;
				   }
			   }
		   }
	   }
   }

   /**
    * Clears the previous error, then trims Saisie.includes: when addType on the reached set
    * returns false for a direct include, that include is dropped. Always returns true; failures
    * are reported through Saisie.error and its label.
    */
   boolean resolveIncludes(String object, saisiePanel Saisie) {
	    Saisie.ConceptionError_Label.SetText("");
		Saisie.error = false;
		// Get the list of types imported by each element
		typesList includes = Saisie.includes;
		//if the object import a number of types greater than 0
		if (includes.getItemCount() > 0){
			String [] choice = new String[1];
			int [] index = new int[1];
			typesList subIncludes = new typesList(choice, index, false, false, false);
			subIncludes.removeAllItems();
			String [] choice1 = new String[1];
			int [] index1 = new int[1];
			typesList newIncludes = new typesList(choice1, index1, false, false, false);
			newIncludes.removeAllItems();
			try {
				for(int i=0; i<includes.getItemCount(); i++) {
					subIncludes.removeAllItems();
					String s = includes.getStringAt(i);
					//get the list of types in the interface (object) s
					subIncludes(subIncludes, s);
					//eliminate the imported from the list of types already imported by the interface
					for(int j=0; j<includes.getItemCount(); j++) {
						String st = includes.getStringAt(j);
						if (st.compareTo(object)!=0) {
							if (subIncludes.addType(st)) {
								newIncludes.addType(st);
							} else {
								includes.removeType(st);
								newIncludes.removeType(st);
							}
						}
					}
				}
				// Includes is rebuilt from the kept entries only.
				includes.removeAllItems();
				for(int i=0; i<newIncludes.getItemCount(); i++) {
				   includes.addType(newIncludes.getStringAt(i));
				}
				return true;
			} catch(Error e) {
				Saisie.ConceptionError_Label.SetText("Conception error : cyclic redundancy, object subincludes itself");
				Saisie.error = true;
				setError();
			}
		}
		return true;
	}

   /**
    * Applies only to objects already in List; objects added later do not receive the class here.
    */
   void AddExternClass(String Class) {
       //Loop on the list of elements
       for(int i=0; i<List.getItemCount(); i++) {
           //Add the Class to this element with an empty type parameter
           List.getItemAt(i).SaisiePanel.addType(Class, "");
       }
   }

   void RemoveExternClass(String Class) {
       //Loop on the list of elements
       for(int i=0; i<List.getItemCount(); i++) {
           //Remove the Class to this element
           List.getItemAt(i).SaisiePanel.removeType(Class);
       }
   }

   /**
    * Does nothing while no object exists; headServantsCenter is built once and refreshed on each
    * visit.
    */
   void Next_Button_mouseClicked(MouseEvent e) {
       if (List.getItemCount()>0) {
           if(_ui == null) {
               //create a new headServantsCenter object
               _ui = new headServantsCenter(mainContainer, this, List, corba_distrib);
           }
           _ui.refresh();
           mainContainer.remove(this);
           mainContainer.remove(center);
           mainContainer.add(_ui);
           mainContainer.validate();
           _ui.setVisible(true);
           mainContainer.repaint();
       }
   }
}
