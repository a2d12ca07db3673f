/*
 * Builds a Swing form for declaring IDL typedefs. One row pairs a type combo with a name field for
 * a plain typedef, and a second row adds a nesting depth for a sequence typedef. Below them, a
 * list holds the declared lines. Each Add click copies the combo's choice into a shared one-slot
 * array and checks the name with the field and with the owner saisiePanel. It then appends the
 * built line, registers the name as a type with the owner and asks the owner to regenerate the
 * IDL. Remove undoes that registration for the line whose position is held in typedefIndex.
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
import javax.swing.JTextField;

public class typedefPanel extends JPanel {
  private static final long serialVersionUID = 3487495895819421L;
  saisiePanel    owner;
  /**
   * One-slot holders shared by reference with TypesTypedefList. The combo's add writes the item at
   * index[0] into type[0], and name[0] keeps the name read on the last Add click.
   */
  String[]       type          = new String[1];
  String[]       name          = new String[1];
  int[]          index         = new int[1];
  /**
   * Both flags pick the type set offered by the two combos, and bRMI takes precedence over bJava
   * inside typesList.
   */
  boolean        bRMI          = false;
  JLabel         jLabel1            = new JLabel();
  typesList      TypesTypedefList;
  JLabel         jLabel2            = new JLabel();
  syntaxedTextField         NameTypedefTextField     = new syntaxedTextField();
  JLabel         jLabel3            = new JLabel();
  XYLayout       xYLayout1          = new XYLayout();
  JLabel         jLabel4            = new JLabel();
  JLabel         jLabel5            = new JLabel();
  JLabel         jLabel6            = new JLabel();
  syntaxedTextField         NameSequenceTextField    = new syntaxedTextField();
  /**
   * Same one-slot scheme as type and index, shared with TypesSequenceList for the sequence row.
   */
  String[]       typeSequence  = new String[1];
  String[]       nameSequence  = new String[1];
  int[]          indexSequence = new int[1];
  typesList      TypesSequenceList;
  JLabel         jLabel7            = new JLabel();
  JLabel         jLabel8            = new JLabel();
  JLabel         jLabel9            = new JLabel();
  JButton        AddSequence_Button       = new JButton();
  JButton        AddTypedef_Button        = new JButton();
  /**
   * Passed to typedefList and set by both add handlers to the new line's position. The remove
   * handler takes the line to drop from here.
   */
  int[]          typedefIndex  = new int[1];
  linesList      typedefList   = new linesList(typedefIndex);
  JLabel         jLabel10           = new JLabel();
  JButton        RemoveTypedef_Button     = new JButton();
  boolean        bJava         = false;
  JLabel         jLabel11           = new JLabel();
  JTextField     dimSequenceTextField     = new JTextField();
  
  public typedefPanel(saisiePanel owner,boolean bRMI,boolean bJava) {
    this.owner = owner;
    this.bRMI = bRMI;
    this.bJava = bJava;
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  private void jbInit() throws Exception {
    // The combos are created here rather than as field initializers because they need bRMI and
    // bJava. The constructor assigns those just before calling jbInit, so an initializer would see
    // both as false.
    TypesTypedefList  = new typesList(type,index,bRMI,bJava,false);
    TypesSequenceList = new typesList(typeSequence,indexSequence,bRMI,bJava,false);
    this.setLayout(xYLayout1);
    jLabel1.setText("Type/Class");
    jLabel1.setFont(new Font("MS Sans Serif", 0, 11));
    jLabel2.setText("typedef");
    jLabel2.setFont(new Font("MS Sans Serif", 0, 11));
    jLabel3.setText("Name");
    jLabel3.setFont(new Font("MS Sans Serif", 0, 11));
    NameTypedefTextField.setText("newTypeName");
    NameTypedefTextField.setFont(new Font("MS Sans Serif", 0, 11));
    TypesTypedefList.setMinimumSize(new Dimension(61, 22));
    TypesTypedefList.setPreferredSize(new Dimension(61, 22));
    xYLayout1.setWidth(639);
    xYLayout1.setHeight(140);
    jLabel4.setText(";");
    jLabel4.setFont(new Font("MS Sans Serif", 0, 11));
    jLabel5.setText(";");
    jLabel5.setFont(new Font("MS Sans Serif", 0, 11));
    jLabel6.setText("typedef sequence<");
    jLabel6.setFont(new Font("MS Sans Serif", 0, 11));
    NameSequenceTextField.setText("newTypeName");
    NameSequenceTextField.setFont(new Font("MS Sans Serif", 0, 11));
    TypesSequenceList.setPreferredSize(new Dimension(61, 22));
    TypesSequenceList.setMinimumSize(new Dimension(61, 22));
    jLabel7.setText("Type/Class");
    jLabel7.setFont(new Font("MS Sans Serif", 0, 11));
    jLabel8.setText("Name");
    jLabel8.setFont(new Font("MS Sans Serif", 0, 11));
    jLabel9.setText(">");
    jLabel9.setFont(new Font("MS Sans Serif", 0, 11));
    AddSequence_Button.setBackground(Color.orange);
    AddSequence_Button.setText("Add typedef");
    AddSequence_Button.setFont(new Font("MS Sans Serif", 0, 11));
    AddSequence_Button.addMouseListener(
    new typedefPanel_AddSequence_Button_mouseAdapter(this));
    AddTypedef_Button.setBackground(Color.orange);
    AddTypedef_Button.setText("Add typedef");
    AddTypedef_Button.setFont(new Font("MS Sans Serif", 0, 11));
    AddTypedef_Button.addMouseListener(
    new typedefPanel_AddTypedef_Button_mouseAdapter(this));
    jLabel10.setForeground(Color.blue);
    jLabel10.setText("typedef list");
    jLabel10.setFont(new Font("MS Sans Serif", 0, 11));
    RemoveTypedef_Button.setBackground(Color.orange);
    RemoveTypedef_Button.setToolTipText("");
    RemoveTypedef_Button.setText("Remove typedef");
    RemoveTypedef_Button.setFont(new Font("MS Sans Serif", 0, 11));
    RemoveTypedef_Button.addMouseListener(
    new typedefPanel_RemoveTypedef_Button_mouseAdapter(this));
    this.setMinimumSize(new Dimension(504, 137));
    this.setPreferredSize(new Dimension(504, 137));
    jLabel11.setText("Dim");
    jLabel11.setFont(new Font("MS Sans Serif", 0, 11));
    // A default depth of one gives a single sequence<...> level.
    dimSequenceTextField.setText("1");
    dimSequenceTextField.setFont(new Font("MS Sans Serif", 0, 11));
    this.add(jLabel1, new XYConstraints(67, 2, -1, -1));
    this.add(TypesTypedefList, new XYConstraints(47, 17, 127, 25));
    this.add(jLabel2, new XYConstraints(3, 21, -1, -1));
    this.add(jLabel6, new XYConstraints(3, 64, -1, -1));
    this.add(AddSequence_Button, new XYConstraints(435, 60, 125, 25));
    this.add(AddTypedef_Button, new XYConstraints(435, 17, 125, 25));
    this.add(jLabel10, new XYConstraints(194, 87, -1, -1));
    this.add(typedefList, new XYConstraints(6, 106, 382, -1));
    this.add(RemoveTypedef_Button, new XYConstraints(435, 106, 125, 25));
    this.add(NameSequenceTextField, new XYConstraints(249, 60, 136, 24));
    this.add(TypesSequenceList, new XYConstraints(112, 60, 124, 25));
    this.add(jLabel7, new XYConstraints(129, 44, -1, -1));
    this.add(jLabel9, new XYConstraints(236, 64, -1, -1));
    this.add(jLabel8, new XYConstraints(287, 44, -1, -1));
    this.add(jLabel5, new XYConstraints(387, 63, 7, -1));
    this.add(NameTypedefTextField, new XYConstraints(180, 18, 136, 25));
    this.add(jLabel4, new XYConstraints(318, 21, 7, -1));
    this.add(jLabel3, new XYConstraints(218, 2, -1, -1));
    this.add(jLabel11, new XYConstraints(402, 44, -1, -1));
    this.add(dimSequenceTextField, new XYConstraints(395, 60, 32, 24));
    this.setBackground(Color.gray);
  }
  
  void add() {
    // Refreshes typeSequence[0] from the sequence combo's current item.
    TypesSequenceList.add();
    nameSequence[0] = NameTypedefTextField.getText();
  }
  
  /**
   * Builds a line such as typedef long myT; from the combo's choice and the name field. Nothing
   * happens if the field already reports an error. If the owner rejects the name, or typedefList
   * refuses the line, the field is marked in error and nothing is registered.
   */
  void AddTypedef_Button_mouseClicked(MouseEvent e) {
    // Refreshes type[0] from the combo so the line uses the current selection.
    TypesTypedefList.add();
    name[0] = NameTypedefTextField.getText();
    if (!NameTypedefTextField.hasError()) {
      if (owner.acceptTypedefName(name[0])) {
        String typedef = "typedef " + type[0] + " " + name[0] + ";";
        if (typedefList.addString(typedef)) {
          typedefList.validate();
          typedefList.repaint();
          // Registers the name with the owner under the current module and as a private type. The
          // remove handler undoes this through removeType.
          owner.addType(name[0],owner.module);
          owner.addPrivateType(name[0]);
          // Looks up the added line's position instead of assuming it is last, then selects it so
          // a following Remove acts on it.
          typedefIndex[0] = typedefList.getIndex(typedef);
          typedefList.setSelectedIndex(typedefIndex[0]);
          // Runs last, once the list and the owner's type tables hold the new name.
          owner.makeIDL();
        }
        else NameTypedefTextField.error();
      }
      else NameTypedefTextField.error();
    }
  }
  
  /**
   * Follows the same flow as the plain typedef, but wraps the chosen type in Dim levels of angle
   * brackets.
   */
  void AddSequence_Button_mouseClicked(MouseEvent e) {
    TypesSequenceList.add();
    nameSequence[0] = NameSequenceTextField.getText();
    if (!NameSequenceTextField.hasError()) {
      if (owner.acceptTypedefName(nameSequence[0])) {
        // Dim must be integer text, or parseInt throws NumberFormatException. A value of 0 or
        // below leaves before and after empty.
        int dim = Integer.parseInt(dimSequenceTextField.getText());
        String before = "";
        String after = "";
        // With Dim 2, type long and name T, before becomes << and after becomes >>, giving typedef
        // sequence<<long>> T;.
        for (int i=0;i<dim;i++) {
          before += "<"; 
          after += ">"; 
        }
        String typedef = "typedef sequence" + before + typeSequence[0] + after + " " + nameSequence[0] + ";";
        if (typedefList.addString(typedef)) {
          typedefList.validate();
          typedefList.repaint();
          owner.addType(nameSequence[0],owner.module);
          owner.addPrivateType(nameSequence[0]);
          typedefIndex[0] = typedefList.getIndex(typedef);
          typedefList.setSelectedIndex(typedefIndex[0]);
          owner.makeIDL();
        }
        else NameSequenceTextField.error();
      }
      else NameSequenceTextField.error();
    }
  }
  
  /**
   * Drops the line at typedefIndex[0], unregisters its name from the owner and from both name
   * fields' badWords, then regenerates the IDL.
   */
  void RemoveTypedef_Button_mouseClicked(MouseEvent e) {
    // Saves both combos' selections so they can be put back after the owner's type tables change.
    int typedefSelected = TypesTypedefList.getSelectedIndex();
    int sequenceSelected = TypesSequenceList.getSelectedIndex();
    int index = typedefIndex[0];
    // For typedef sequence<long> T; the extracted name is T.
    String type = splitTypedef(typedefList.getStringAt(index));
    owner.removeType(type);
    // When the owner has a non-empty module, the qualified form module::T is removed as well.
    if (owner.module.compareTo("") != 0) owner.removeType(owner.module + "::" + type);
    typedefList.removeStringAt(index);
    typedefList.validate();
    NameTypedefTextField.badWords.removeType(type);
    NameSequenceTextField.badWords.removeType(type);
    owner.makeIDL();
    // Restores the selections saved at the start of the handler.
    TypesTypedefList.setSelectedIndex(typedefSelected);
    TypesTypedefList.validate();
    TypesSequenceList.setSelectedIndex(sequenceSelected);
    TypesSequenceList.validate();
  }
  
  /**
   * Returns the last space-separated word with its semicolon stripped, so "typedef long T;" gives
   * "T;" and then "T". Any failure returns an empty string. Examples are a null line, or a last
   * word that is only ";", where split yields no pieces.
   */
  String splitTypedef(String typedef) {
    try {
      String[] array = typedef.split(" ");
      int size = array.length;
      String[] array1 = array[size - 1].split(";");
      int size1 = array1.length;
      return array1[size1 - 1];
    }
    catch(Exception e) {
      return "";
    }
  }
  
}
