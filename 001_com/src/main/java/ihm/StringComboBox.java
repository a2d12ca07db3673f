/*
 * Combo box that reports its selection through one-element arrays rather than return values: each
 * selection change stores the index in index[0], and add copies the matching string into
 * choice[0]. Arrays passed to the constructors are shared by reference, so the owner reads the
 * results there.
 */
package ihm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Combo box of strings, base of the wizard's lists. Each selection writes its index into the
 * shared index[0] slot (several lists may share one); add() copies the item at index[0] into
 * the shared choice[0] slot.
 */
public class StringComboBox extends JComboBox implements ActionListener {
	private static final long serialVersionUID = 3487495895819410L;

	String[] choice = new String[1];
	int[] index = new int[1];

	public StringComboBox() {
		super();
		// The box listens to itself, so every selection change updates index[0].
		addActionListener(this);
	}

	public StringComboBox(int[] index) {
		this();
		this.index = index;
	}

	public StringComboBox(String[] choice, int[] index) {
		this();
		this.choice = choice;
		this.index = index;
	}

	public void actionPerformed(ActionEvent e) {
		// Stores -1 when nothing is selected.
		index[0] = getSelectedIndex();
	}

	void add() {
		// If index[0] is -1 or beyond the list, choice[0] becomes null.
		choice[0] = getStringAt(index[0]);
	}

	/**
	 * Appends the string; the first string added becomes the selection.
	 */
	boolean addString(String s) {
		addItem(s);
		// Always reports true; no duplicate check is made here.
		return true;
	}

	boolean isIn(String s) {
		return getIndex(s) >= 0;
	}

	/**
	 * Returns the position of the first entry equal to s, or -1.
	 */
	int getIndex(String s) {
		for (int i = 0; i < getItemCount(); i++) {
			if (getItemAt(i).equals(s)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns null for a position outside the list.
	 */
	String getStringAt(int i) {
		return (String) getItemAt(i);
	}

	int getStringCount() {
		return getItemCount();
	}

	void removeString(String s) {
		removeItem(s);
	}

	void removeStringAt(int i) {
		// Positions outside the list, including -1, are ignored.
		if (i >= 0 && i < getItemCount()) {
			removeItemAt(i);
		}
	}

	void removeAllStrings() {
		removeAllItems();
	}
}
