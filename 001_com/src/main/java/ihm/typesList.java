/*
 * Fills a combo with the type names a declaration may use. Through the one-slot arrays passed to
 * StringComboBox, it reports the chosen name back to the panel that owns those arrays. bRMI
 * selects Java primitive and wrapper names. Otherwise bJava selects IDL types without the unsigned
 * forms or long double, and if neither is set the full IDL list is used. bFunction appends void.
 */
package ihm;

public class typesList extends StringComboBox {
  private static final long serialVersionUID = 3487495895819422L;
  boolean bRMI         = false;
  boolean bJava        = false;
  boolean bFunction;
  
  /**
   * Passes no shared arrays to StringComboBox and leaves bJava and bFunction false.
   */
  public typesList(boolean bRMI) {
    this.bRMI = bRMI;
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  public typesList(String[] choice, int[] index,boolean bRMI,boolean bJava, boolean bFunction) {
    super(choice,index);
    this.bRMI = bRMI;
    this.bJava = bJava;
    this.bFunction = bFunction;
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  private void jbInit() throws Exception {
    // bRMI is tested first, so it overrides bJava when both are set.
    if (bRMI) {
      addType("boolean");
      addType("Boolean");
      addType("byte");
      addType("Byte");
      addType("char");
      addType("Character");
      addType("short");
      addType("Short");
      addType("int");
      addType("Integer");
      addType("long");
      addType("Long");
      addType("float");
      addType("Float");
      addType("double");
      addType("Double");
      addType("String");
    }
    else if (bJava) {
      addType("boolean");
      addType("octet");
      addType("char");
      addType("wchar");
      addType("short");
      addType("long");
      addType("long long");
      addType("float");
      addType("double");
      addType("string");
      addType("wstring");
    }
    else {
      addType("boolean");
      addType("octet");
      addType("char");
      addType("wchar");
      addType("short");
      addType("unsigned short");
      addType("long");
      addType("unsigned long");
      addType("long long");
      addType("unsigned long long");
      addType("float");
      addType("double");
      addType("long double");
      addType("string");
      addType("wstring");
    }
    if (bFunction) {
      addType("void");
    }
  }
  
  /**
   * Copies the item at index[0] into choice[0], the slot the owning panel reads right after
   * calling add.
   */
  @Override
  void add() {
    choice[0] = (String)getItemAt(index[0]);
  }
  
  /**
   * A name already present is skipped and false is returned, so repeated adds keep a single entry.
   */
  public boolean addType(String type) {
    if (isIn(type)) return false;
    else {
      this.addString(type);
      return true;
    }
  }
  
  void removeTypeAt(int index) { removeStringAt(index); }
  
  void removeType(String type) { removeString(type); }
  
  String getTypeAt(int index) { return getStringAt(index); }
  
  int getTypeCount() { return getStringCount(); }
  
  void removeAllTypes() { removeAllStrings(); }
  
}
