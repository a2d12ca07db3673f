/*
 * Holds interface names in a combo box without duplicates, and keeps the StringComboBox base as
 * the store; the constructor's three flags are only stored.
 */
package ihm;

/**
 * Combo box of interface names offered for inheritance (ClassList) or inherited from
 * (InheritanceList); a name appears at most once.
 */
public class classList extends StringComboBox {
	private static final long serialVersionUID = 3487495895819433L;

	boolean bRMI = false;
	boolean bJava = false;
	boolean bFunction;

	public classList(String[] choice, int[] index, boolean bRMI, boolean bJava, boolean bFunction) {
		super(choice, index);
		this.bRMI = bRMI;
		this.bJava = bJava;
		this.bFunction = bFunction;
	}

	/**
	 * Ignores null and any name already present, so adding the same interface twice leaves one
	 * entry.
	 */
	void addClass(String clazz) {
		if (clazz != null && !isIn(clazz)) {
			addString(clazz);
		}
	}

	void removeClass(String clazz) {
		removeString(clazz);
	}

	int getClassCount() {
		return getStringCount();
	}

	String getClassAt(int i) {
		return getStringAt(i);
	}

	String getSelectedString() {
		return (String) getSelectedItem();
	}
}
