/*
 * Combo of text lines that rejects duplicates: addString adds a line only when isIn finds it
 * absent, and reports whether it did.
 */
package ihm;

public class linesList extends StringComboBox {
	  private static final long serialVersionUID = 3487495895819411L;

	public linesList(int[] selectedLine) {
		 super(selectedLine);
	 }

	 boolean addString(String line) {
		 boolean b = false;
		 if (!isIn(line)) {
			 b = true;
	         super.addString(line);
		 }
	     return b;
	 }

}
